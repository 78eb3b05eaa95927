/*
 * Checks that repository.send hands back a job that stays unfinished while nobody collects
 * repository.events. After 100 ms it is still pending, the first collector receives the same event
 * object, and the job then completes.
 */
package unnamed

import com.flashsphere.privatednsqs.PrivateDnsApplication
import com.flashsphere.privatednsqs.datastore.DnsProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RepositoryEventsTest {
    @Test
    fun anEventWaitsForACollector(): Unit = runBlocking {
        val repository = (RuntimeEnvironment.getApplication() as PrivateDnsApplication).repository
        val event = UiEvent(null, DnsProvider("Quad9", "dns.quad9.net"), 0)
        val sending = repository.send(event)
        // The pause gives a send that did not need a collector time to finish.
        delay(100)
        assertFalse(sending.isCompleted)
        assertSame(event, repository.events.first())
        sending.join()
    }
}
