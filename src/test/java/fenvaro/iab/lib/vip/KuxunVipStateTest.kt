/*
 * Collects isVipFlow in a coroutine and expects the starting value, false, followed by each of the
 * two setVipNow changes in order.
 */
package fenvaro.iab.lib.vip

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KuxunVipStateTest {
    @Test
    fun isVipFlowEmitsTheCurrentStateThenEachChange() {
        val state = KuxunVipState(RuntimeEnvironment.getApplication())
        val values = ArrayList<Boolean>()
        runBlocking {
            val job = launch { state.isVipFlow().collect { values.add(it) } }
            // runBlocking runs on one thread, so each yield lets the collector run and record a
            // value before the next change.
            yield()
            state.setVipNow(true)
            yield()
            state.setVipNow(false)
            yield()
            job.cancel()
        }
        assertEquals(listOf(false, true, false), values)
    }
}
