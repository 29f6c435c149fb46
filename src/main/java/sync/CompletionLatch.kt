package sync

import kotlinx.coroutines.CompletableDeferred

/** A one-shot latch: await suspends until countDown has been called once. */
class CompletionLatch {
    private val done = CompletableDeferred<Unit>()

    fun countDown() {
        done.complete(Unit)
    }

    suspend fun await() = done.await()
}
