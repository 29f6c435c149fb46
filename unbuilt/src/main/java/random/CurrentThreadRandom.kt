/*
 * Random source that returns the calling thread's ThreadLocalRandom on each getImpl call.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import platformrandom.PlatformRandomBase

internal class CurrentThreadRandom : PlatformRandomBase() {
    override fun getImpl(): Random = ThreadLocalRandom.current()
}
