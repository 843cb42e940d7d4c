/*
 * Background service that runs upload tasks gathered from plugins. onCreate starts a dedicated
 * "UploadService-main" thread that owns a Looper, the handler and the executor. onStartCommand and
 * onDestroy block on the static ConditionVariable until that thread has finished setting up.
 * submitPluginTasks pulls tasks from the plugins, and submitTask runs each one on the service
 * thread before passing it to the executor; scheduleRetry resubmits a task after a growing delay.
 * The looper quits through quitLooper when there is no UI handler and no queued task, and the
 * thread's finally block then calls stopSelf.
 */
package com.evneza.app.agakat2.services.upload;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.services.upload.plugins.PhotowriteUploader;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.ExceptionCatchingScheduledThreadPoolExecutor;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UploadService extends Service implements NotificationListener {

    /**
     * Retry delays in ms; the first entry is also the minimum gap between two processed
     * onStartCommand calls.
     */
    private static final long[] retryDelays = {15000, 60000, 120000, 180000};
    /**
     * Closed in onCreate and opened by the service thread once handler and executor exist.
     */
    private static ConditionVariable ready = new ConditionVariable(false);
    /**
     * Holds UI registrations made before the service thread has a handler; the thread drains it
     * only when a user is logged in.
     */
    private static LinkedList<Runnable> pendingRunnables = new LinkedList<>();
    private static UploadService instance = null;

    private final ArrayList<UploadPlugin> plugins = new ArrayList<>();

    // время последней обработки onStartCommand
    private long lastRunTime;

    // таймер отложенного повтора onStartCommand
    private CountDownTimer retryTimer = null;

    /**
     * Задает Handler для отображения прогресса отправки в UI.
     * Если нужно - запускает UploadService.
     *
     * @param uiHandler Handler UI.
     */
    public static void registerUiHandler(final Handler uiHandler) {
        Log.info("AgakatApp", "[UploadService] registerUiHandler");
        // Runs on the service thread and cancels any pending quit, so a registered UI keeps the
        // service alive.
        Runnable registration = () -> {
            instance.uiHandler = uiHandler;
            instance.handler.removeCallbacks(instance.quitLooper);
        };
        // With no running service, the registration is queued and the service is started; the
        // thread posts the queued work after setup.
        if (instance == null || instance.handler == null) {
            pendingRunnables.add(registration);
            AgakatApp.getInstance().startUploadService("com.evneza.app.agakat2.intent.APPLICATION_STARTED");
        } else {
            instance.handler.post(registration);
        }
    }

    /**
     * Отменяет регистрацию Handler'а UI.
     */
    public static void unregisterUiHandler() {
        Log.info("AgakatApp", "[UploadService] unregisterUiHandler");
        Runnable unregistration = () -> {
            instance.uiHandler = null;
            Log.debug("AgakatApp", "[UploadService] ui removed");
            // The looper quits only if no plugin still reports queued tasks.
            if (instance.getQueuedTaskCount() == 0) {
                Log.debug("AgakatApp", "[UploadService] no tasks in queue");
                instance.post(instance.quitLooper);
            }
        };
        // When the service is not running there is nothing to unregister, so the call does
        // nothing.
        if (instance != null && instance.handler != null) {
            instance.handler.post(unregistration);
        }
    }

    // Handler нити сервиса.
    private Handler handler;
    // Обработчик для отображения прогресса в UI.
    private Handler uiHandler;
    // Исполнитель фоновых задач
    private ExceptionCatchingScheduledThreadPoolExecutor executor;

    private final Runnable quitLooper = new Runnable() {
        @Override
        public void run() {
            // Runs on the service thread, ending Looper.loop there so the thread's finally block
            // calls stopSelf.
            Looper.myLooper().quit();
        }
    };
    private final Thread mainThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                handler = new Handler();
                executor = new ExceptionCatchingScheduledThreadPoolExecutor();
                // Starts with one worker; updatePoolSize raises this to 3 when Wi-Fi is connected.
                executor.setMaximumPoolSize(1);
                ConnectionManager.acquire();
                updatePoolSize();
                NotificationCenter.addObserver(UploadService.this, "connection_state_changed");
                if (!UserProfileManager.isLoggedIn()) {
                    Log.warn("AgakatApp", "[UploadService] User is not authorised. Quitting.");
                    // Placed at the front so the quit runs before any other queued message.
                    handler.postAtFrontOfQueue(quitLooper);
                } else {
                    while (!pendingRunnables.isEmpty()) {
                        // Uses handler.post directly, so these run after Looper.loop starts rather
                        // than inline.
                        handler.post(pendingRunnables.poll());
                    }
                    UploadPlugin plugin = UploadPluginFactory.getPlugin(PhotowriteUploader.class);
                    // The factory caches plugins, and the contains check stops the same instance
                    // from being added twice.
                    if (plugin != null && !plugins.contains(plugin)) {
                        plugins.add(plugin);
                        UploadPlugin finalPlugin = plugin;
                        // On this thread post runs the Runnable at once, so the plugin starts
                        // before ready opens.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                finalPlugin.start(UploadService.this);
                            }
                        });
                    }
                }
                // Opened even on the quitting path, so threads blocked in onStartCommand or
                // onDestroy can continue.
                ready.open();
                Looper.loop();
            } finally {
                stopSelf();
            }
        }
    }, "UploadService-main");

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Log.info("AgakatApp", "[UploadService] onStartCommand: " + intent.getAction());
        // Blocks the caller until the service thread has created the handler.
        ready.block();

        handler.removeCallbacks(quitLooper);
        // Если прошло больше минимального таймаута, то запрашиваем задачи.
        if (System.currentTimeMillis() - lastRunTime >= retryDelays[0]) {
            // With no queued tasks and no UI the service quits immediately.
            if (getQueuedTaskCount() == 0 && uiHandler == null) {
                Log.debug("AgakatApp", "[UploadService] no tasks on intent");
                postDelayed(quitLooper, 0);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        submitPluginTasks();
                    }
                });
            }
            lastRunTime = System.currentTimeMillis();
        } else {// Если минимальный интервал ещё не прошёл - повтор по таймеру
            // Example: with the last run 5000 ms ago, the delay is 50 + (15000 − 5000) = 10050 ms,
            // so the replay lands just after the 15-second gap.
            final long retryNightmare = 50 + (retryDelays[0] - System.currentTimeMillis() + lastRunTime);
            // Only one timer runs at a time; later commands inside the gap are dropped, and the
            // timer replays the intent it first captured.
            if (retryTimer == null) {
                retryTimer = new CountDownTimer(retryNightmare, retryNightmare) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (instance != null) {
                            onStartCommand(intent, flags, startId);
                        }
                        retryTimer = null;
                    }
                }.start();
            }
        }

        // The system redelivers the intent if the process is killed before the service stops
        // itself.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AgakatApp.getComponent().inject(this);
        // The static registration methods reach the service through this field.
        instance = this;
        lastRunTime = 0;
        // Makes the next onStartCommand wait for this instance's thread.
        ready.close();
        if (!mainThread.isAlive()) {
            mainThread.start();
        }
        Log.info("AgakatApp", "[UploadService] service started");
    }

    @Override
    public void onDestroy() {
        Log.info("AgakatApp", "[UploadService] service stopped");
        // Waits so that handler and executor exist before they are torn down.
        ready.block();
        handler.removeCallbacksAndMessages(null);

        for (UploadPlugin plugin : plugins) {
            plugin.stop();
        }
        plugins.clear();
        NotificationCenter.removeObserver(this);
        ConnectionManager.release();
        executor.shutdown();
        if (Thread.currentThread() != mainThread) {
            mainThread.interrupt();
        }
        instance = null;
        super.onDestroy();
    }

    /**
     * Обновляет число потоков исполнителя в зависимости от типа подключения.
     */
    private void updatePoolSize() {
        // When disconnected, the pool keeps its previous size.
        if (ConnectionManager.isConnected()) {
            if (ConnectionManager.isWifiConnected()) {
                executor.setMaximumPoolSize(3);
            } else {
                executor.setMaximumPoolSize(1);
            }
        }
    }

    /**
     * Запрашивает у всех плагинов доступные задачи и ставит их в очередь.
     */
    private synchronized void submitPluginTasks() {
        // Synchronized because it runs on the service thread and also from onNotification, on
        // whatever thread the notification is delivered.
        for (UploadPlugin plugin : plugins) {
            final List<UploadTask> pluginTasks = plugin.getTasks();
            if (pluginTasks != null) {
                for (UploadTask task : pluginTasks) {
                    submitTask(task);
                }
            }
        }
    }

    /**
     * Добавляет задачу в очередь на выполнение.
     *
     * @param task задача на выполнение
     * @return true, если задача добавлена
     */
    public final boolean submitTask(final UploadTask task) {
        if (task == null) {
            return false;
        }
        handler.removeCallbacks(quitLooper);
        return post(new Runnable() {
            @Override
            public void run() {
                // Tasks arriving while logged out or offline are dropped here; they can return
                // through submitPluginTasks on the next connection change.
                if (UserProfileManager.isLoggedIn() && ConnectionManager.isConnected()) {
                    // execute runs on the service thread first, then the executor calls the task's
                    // run.
                    task.execute();
                    executor.submit(task);
                }
            }
        });
    }

    /**
     * Планирует повтор задачи с задержкой, растущей с числом попыток.
     *
     * @param task задача на выполнение
     */
    public final void scheduleRetry(final UploadTask task) {
        if (task == null) {
            return;
        }
        handler.removeCallbacks(quitLooper);
        // The delay index is retryCount / 15, read before the increment: counts 0–14 wait 15 s,
        // 15–29 wait 60 s, 30–44 wait 120 s, and 45–59 wait 180 s.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                submitTask(task);
            }
        }, retryDelays[task.retryCount / 15]);
        // The count wraps modulo 60, so after the 60th retry the delays start again at 15 s.
        task.retryCount = (task.retryCount + 1) % (retryDelays.length * 15);
    }

    /**
     * Выполняет runnable на нити сервиса: сразу, если вызван с неё, иначе через handler.
     *
     * @param runnable исполняемое
     * @return true, если runnable выполнен или поставлен в очередь. Иначе false.
     */
    public final boolean post(Runnable runnable) {
        boolean result;
        // On the service thread the Runnable runs inline, ahead of anything already queued on the
        // handler.
        if (Thread.currentThread() == mainThread) {
            runnable.run();
            result = true;
        } else {
            result = handler.post(runnable);
        }
        return result;
    }

    /**
     * Позволяет запустить что-то на нити сервиса с задержкой ({@link Handler#postDelayed}).
     *
     * @param runnable  исполняемое
     * @param delayInMs интервал ожидания в милисекундах
     * @return true, если runnable поставлен в очередь
     */
    private boolean postDelayed(Runnable runnable, long delayInMs) {
        return handler.postDelayed(runnable, delayInMs);
    }

    /**
     * Возвращает количество задач в очереди.
     *
     * @return количество задач в очереди
     */
    public final int getQueuedTaskCount() {
        int result = 0;
        // Sums the plugin counts; this is 0 when there are no plugins.
        for (UploadPlugin plugin : plugins) {
            result += plugin.getTaskCount();
        }
        return result;
    }

    @Override
    public final void onNotification(Notification notification) {
        // Refreshes the pool size before resubmitting, so the new tasks see the new thread limit.
        if ("connection_state_changed".equals(notification.name)) {
            updatePoolSize();
            submitPluginTasks();
        }
    }

    /**
     * Passes the action of each received broadcast to AgakatApp.startUploadService.
     */
    public static class ConnectionStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AgakatApp.getInstance().startUploadService(intent.getAction());
        }
    }
}
