// Stand-in for androidx.activity's ComponentActivity: here a plain android.app.Activity.
package unnamed

import android.app.Activity

open class BaseComponentActivity : Activity()
