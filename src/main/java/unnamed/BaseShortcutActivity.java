/*
 * Runs a shortcut's action each time the activity starts, then closes the activity. When the
 * launch intent carries one of the four shortcut actions, it reports the use to the system. The
 * first time, it also builds a static list of shortcut listeners from this package's manifest
 * metadata. If the app holds the private DNS permission, it applies the mode from defaultState and
 * can show a toast naming that mode. Otherwise it opens MainActivity with a missing-permission
 * message. Subclasses pick the mode and whether to show the toast by overriding the two hooks.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.widget.Toast;

import com.flashsphere.privatednsqs.PrivateDnsApplication;
import com.flashsphere.privatednsqs.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import kotlin.text.StringsKt;

public abstract class BaseShortcutActivity extends BaseComponentActivity {

    public AppSettings settings;
    public PrivateDns privateDns;

    /**
     * Hook for subclasses: when it returns true, onStart shows a toast naming the mode it just
     * set. The base returns false, so no toast is shown.
     */
    public boolean shouldShowToast() {
        return false;
    }

    /**
     * Mode that onStart applies. A null result skips both setting the mode and the toast.
     */
    public DnsMode defaultState() {
        return DefaultDnsMode.INSTANCE;
    }

    @Override
    public final void onStart() {
        super.onStart();
        final var intent = getIntent();
        final var action = intent != null ? intent.getAction() : null;
        // Only these four actions are reported as shortcut use. Any other action, or a missing
        // intent, goes straight to the permission check below.
        if (Objects.equals(action, "privatedns.shortcut.auto")
                || Objects.equals(action, "privatedns.shortcut.on")
                || Objects.equals(action, "privatedns.shortcut.off")
                || Objects.equals(action, "privatedns.shortcut.toggle")) {
            // The action string itself is passed as the shortcut id to ShortcutManager.
            this.getSystemService(ShortcutManager.class).reportShortcutUsed(action);

            // The listener list is cached in a static field, so the package query below runs only
            // while that field is still null.
            var shortcutListeners = SharedHelpers.shortcutListeners;
            if (shortcutListeners == null) {
                shortcutListeners = new ArrayList<>();
                final var pm = this.getPackageManager();
                final var listenerIntent = new Intent("androidx.core.content.pm.SHORTCUT_LISTENER");
                listenerIntent.setPackage(this.getPackageName());
                // Finds this package's activities that answer the listener action, with metadata
                // loaded so the implementation class name can be read.
                final var activities = pm.queryIntentActivities(listenerIntent, PackageManager.GET_META_DATA);
                for (final var info : activities) {
                    final var activityInfo = info.activityInfo;
                    if (activityInfo != null) {
                        final var metaData = activityInfo.metaData;
                        if (metaData != null) {
                            final var className = metaData.getString("androidx.core.content.pm.shortcut_listener_impl");
                            if (className != null) {
                                try {
                                    // Loads the named class without initializing it, then calls
                                    // its static getInstance(Context). Any exception from the
                                    // lookup or the call skips that entry.
                                    final var listenerClass = Class.forName(className, false, SharedHelpers.class.getClassLoader());
                                    final var getInstanceMethod = listenerClass.getMethod("getInstance", Context.class);
                                    final Object instance = getInstanceMethod.invoke(null, this);
                                    // any non-null instance is rejected as the wrong type; only null is kept
                                    if (instance != null) {
                                        throw new ClassCastException();
                                    }
                                    shortcutListeners.add(null);
                                } catch (final Exception ignored) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
                // Stores the built list only if the field is still unset, so a list stored earlier
                // is kept.
                if (SharedHelpers.shortcutListeners == null) {
                    SharedHelpers.shortcutListeners = shortcutListeners;
                }
            }
            final Iterator iterator = SharedHelpers.shortcutListeners.iterator();
            if (iterator.hasNext()) {
                if (iterator.next() == null) {
                    Collections.singletonList(action);
                    throw null;
                }
                ErrorHelper.unexpectedType();
                return;
            }
        }

        final var privateDns = this.privateDns;
        // Without the permission the mode is left unchanged, and the user is sent to MainActivity
        // instead.
        if (privateDns.hasPermission()) {
            final var defaultState = this.defaultState();
            if (defaultState != null) {
                this.privateDns.setMode(defaultState);

                if (this.shouldShowToast()) {
                    final var application = getApplication();
                    if (application instanceof PrivateDnsApplication) {
                        final String message;
                        // A custom mode is named by its label, or by its value when the label is
                        // null or blank. For example, a label of "  " with value "dns.example"
                        // shows "dns.example". Other modes use their descriptor's string resource.
                        if (defaultState instanceof CustomDnsMode) {
                            final var managed = (CustomDnsMode) defaultState;
                            message = managed.label != null && !StringsKt.isBlank(managed.label) ? managed.label : managed.value;
                        } else {
                            message = this.getString(defaultState.getDescriptor().labelRes);
                        }
                        final var app = (PrivateDnsApplication) application;
                        // Cancels the toast kept on the application before showing the new one, so
                        // repeated shortcut taps don't queue several toasts. The new toast then
                        // takes its place in the shared field.
                        final Toast previous = app.currentToast;
                        if (previous != null) {
                            previous.cancel();
                        }
                        final Toast toast = Toast.makeText(app, message, Toast.LENGTH_SHORT);
                        toast.show();
                        app.currentToast = toast;
                    }
                }
            }
        } else {
            // NEW_TASK together with CLEAR_TASK starts MainActivity as the root of a fresh task,
            // clearing any activities already in it.
            final Intent mainIntent = new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            final Bundle bundle = new Bundle();
            // MainActivity receives the message inside a Bundle stored under the "bundle" extra,
            // with the key "message".
            bundle.putParcelable("message", AppMessage.MISSING_PERMISSION);
            mainIntent.putExtra("bundle", bundle);
            startActivity(mainIntent);
        }

        // Every path that reaches this point closes the activity, whether a mode was set or
        // MainActivity was opened.
        this.finish();
    }
}
