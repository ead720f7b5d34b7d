/*
 * A test helper that drives the app under Robolectric in place of Android. openScreen opens the
 * launcher, taps a row, starts the activity that tap launched and then calls runServices, which
 * drains every started service so the test sees the state after they finish. Services are created
 * once per class and kept in a map shared by bindAudioService and runServices. Call
 * bindAudioService before openScreen when a screen binds during setup, since the binding is looked
 * up when bindService runs.
 */
package com.privibex.OraIsoMulehTerbaru2019DidiKempot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the part of Android for the tests: starts the screens from the launcher, runs the
 * services the app starts, and binds the audio service.
 */
final class AppDriver {

    /** Each screen: its class, its playlist manager, its position in the launcher's list. */
    static List<Object[]> screens() {
        // The position must match the screen's row in the launcher list, because openScreen taps
        // that row.
        return Arrays.asList(new Object[][]{
                {Audio536276.class, Audio536276_PlaylistManager.class, 0},
                {Audio536277.class, Audio536277_PlaylistManager.class, 1},
                {Audio536278.class, Audio536278_PlaylistManager.class, 2},
                {Audio536279.class, Audio536279_PlaylistManager.class, 3},
                {Audio536280.class, Audio536280_PlaylistManager.class, 4},
                {Audio536281.class, Audio536281_PlaylistManager.class, 5},
                {Audio536282.class, Audio536282_PlaylistManager.class, 6},
                {Audio536283.class, Audio536283_PlaylistManager.class, 7},
                {Audio536284.class, Audio536284_PlaylistManager.class, 8},
                {Audio536285.class, Audio536285_PlaylistManager.class, 9},
        });
    }

    /**
     * One instance per service class, so every start and bind of that class reaches the same
     * object.
     */
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    final Application app = RuntimeEnvironment.getApplication();

    /** Creates the audio service and lets bindService hand it to the screens. */
    AudioService bindAudioService() {
        AudioService service = (AudioService) service(AudioService.class, new Intent(app, AudioService.class));
        // onBind(null) supplies the binder that Robolectric then returns to each bindService call
        // for this component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        return service;
    }

    private Service service(Class<?> type, Intent intent) {
        Service service = services.get(type);
        if (service == null) {
            // Only create() runs here; start handling is driven separately by runServices.
            service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
            services.put(type, service);
        }
        return service;
    }

    /** Opens a screen the way a user does: the launcher, then a tap on its title. */
    <T extends AndromoActivity> ActivityController<T> openScreen(Class<T> screen, int position) {
        // setup() runs the launcher through create, start and resume, so its list is filled before
        // the tap.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = (ViewGroup) launcher.findViewById(android.R.id.content);
        // The first child of the content view is taken as the launcher's list.
        shadowOf((ListView) content.getChildAt(0)).performItemClick(position);
        // Building from the intent the tap started gives the screen the same extras the launcher
        // set.
        ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(launcher).getNextStartedActivity()).setup();
        runServices();
        return controller;
    }

    /** Runs every service start the app asked for, and what they start in turn, then the broadcasts. */
    void runServices() {
        // Idles first, so work already posted to the main looper has run and requested its
        // services.
        idle();
        // getNextStartedService removes each intent it returns, so services started while handling
        // one are picked up in later passes.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                Service service = service(type, intent);
                if (service instanceof IntentService) {
                    // onHandleIntent is protected, so reflection calls it directly on the test
                    // thread instead of on IntentService's worker thread.
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                } else {
                    // Every other service gets flags 0 and start id 1.
                    service.onStartCommand(intent, 0, 1);
                }
            } catch (java.lang.reflect.InvocationTargetException exc) {
                // Unwrapped, so the failure shows the service's own exception instead of the
                // reflection wrapper.
                throw new AssertionError(exc.getCause());
            } catch (Exception exc) {
                throw new AssertionError(exc);
            }
            // Idles after each start, so broadcasts it sent are delivered before the next intent
            // is handled.
            idle();
        }
    }

    static void idle() {
        // Runs every task that is queued and due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the screen's track list, laid out tall enough to show every row. */
    static void tapRow(AndromoActivity screen, int position) {
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
        // A height of 10000 lays out every row, since findViewHolderForAdapterPosition returns
        // null for a row with no view.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 10000);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static int rows(AndromoActivity screen) {
        RecyclerView recycler = (RecyclerView) screen.findViewById(R.id.recycler);
        // A list with no adapter yet counts as 0 rows.
        return recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
    }
}
