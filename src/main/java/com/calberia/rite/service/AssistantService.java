/*
 * Accessibility service that watches text-change events from other apps and launches an
 * AccessibilityStep coroutine for each non-empty text, together with its source node. It builds
 * its working objects in onServiceConnected: settings, command store, toast manager, a TextHelper
 * holding context, scope and main handler, and an ActionController. A listener on the "commands"
 * preferences is registered there and removed in onDestroy. The command, event and speech jobs are
 * each cancelled before being replaced or on interrupt, and all coroutines share one scope. The
 * static methods take the service as a parameter and give other classes its settings, toasts,
 * haptics and error messages.
 */
package com.calberia.rite.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

import unnamed.AccessibilityStep;
import unnamed.ActionController;
import unnamed.CommandPrefsListener;
import unnamed.CommandStore;
import unnamed.ResultProducer;
import unnamed.SettingsStore;
import unnamed.TextHelper;
import unnamed.ToastManager;
import unnamed.PendingCommandHolder;
import unnamed.HapticFeedbackTask;
import unnamed.CommandJobBlock;
import unnamed.HapticFeedbackReference;
import unnamed.CoroutineLauncher;

public final class AssistantService extends AccessibilityService {
    public static final List intentPrefixes = CollectionsKt.listOf(new String[]{"app:", "tel:", "sms:", "mailto:", "https://", "http://"});
    /**
     * A set of 22 names; lookups need an exact, case-sensitive match.
     */
    public static final Set transformCommands = SetsKt.setOf(new String[]{"cp", "ct", "pt", "del", "upper", "lower", "title", "date", "time", "count", "trim", "join", "split", "sort", "dedupe", "upside", "mirror", "bold", "italic", "rot13", "md5", "reverse"});
    public Job commandJob;
    public SettingsStore settings;
    public CommandStore commandStore;
    public ToastManager toastManager;
    public TextHelper commandRunner;
    public ActionController actionController;
    public Job speechJob;
    public Job eventJob;
    public final PendingCommandHolder pendingCommand;
    public final ResultProducer replyProducer;
    /**
     * Coroutines launched here run on Dispatchers.IO, so code that touches views or toasts goes
     * through mainHandler.
     */
    public final CoroutineScope scope;
    public final AtomicBoolean busy;
    public final Handler mainHandler;
    public final CommandPrefsListener prefsListener;
    /**
     * Volatile, so a write from one thread is visible to reads on any other.
     */
    public volatile String lastEventText;

    public AssistantService() {
        this.pendingCommand = new PendingCommandHolder();
        this.replyProducer = new ResultProducer();
        CompletableJob supervisor = SupervisorKt.SupervisorJob(null);
        // Under the SupervisorJob, a failing child coroutine does not cancel the scope or its
        // sibling jobs.
        this.scope = CoroutineScopeKt.CoroutineScope(supervisor.plus(Dispatchers.getIO()));
        this.busy = new AtomicBoolean(false);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.prefsListener = new CommandPrefsListener(this);
    }

    /**
     * Unlike restartCommandJob, this also clears the field, leaving no command job tracked.
     */
    public static final void cancelCommandJob(AssistantService service) {
        Job job = service.commandJob;
        if (job != null) {
            job.cancel(null);
        }
        service.commandJob = null;
    }

    public static final SettingsStore getSettings(AssistantService service) {
        return service.settings;
    }

    public static final ToastManager getToastManager(AssistantService service) {
        return service.toastManager;
    }

    // Maps raw API error text to a user-facing message; unknown errors are returned unchanged
    public static final String toFriendlyError(AssistantService service, String message) {
        // Lowercasing with Locale.ROOT keeps matching independent of the device locale. Checks run
        // in order and the first match wins. For example, "429 RESOURCE_EXHAUSTED: quota exceeded"
        // lowercases to contain "resource_exhausted" and gets the rate-limit message. "bad
        // request: api key not valid" hits the invalid-key branch before the bad-request one.
        String lower = message.toLowerCase(Locale.ROOT);
        lower.getClass();
        if (StringsKt.contains(lower, "permission_denied", false) || StringsKt.contains(lower, "permission denied", false)) {
            return "API key doesn't have access to this model. Try a different model in Settings";
        }
        if (StringsKt.contains(lower, "invalid api key", false) || StringsKt.contains(lower, "api key not valid", false)
                || StringsKt.contains(lower, "api_key_invalid", false)) {
            return "Invalid API key. Check Settings \u2192 API Keys";
        }
        if (StringsKt.contains(lower, "rate limit", false) || StringsKt.contains(lower, "resource_exhausted", false)
                || StringsKt.contains(lower, "quota", false)) {
            return "Rate limited. Wait a minute or switch model/provider in Settings";
        }
        if (StringsKt.contains(lower, "model not found", false) || StringsKt.contains(lower, "model_not_found", false)
                || StringsKt.contains(lower, "not found for api version", false)) {
            return "Model not found. Check Settings \u2192 Model";
        }
        if (StringsKt.contains(lower, "safety", false) || StringsKt.contains(lower, "content_filter", false)
                || StringsKt.contains(lower, "recitation", false) || StringsKt.contains(lower, "blocked by safety", false)
                || StringsKt.contains(lower, "finish_reason: safety", false) || StringsKt.contains(lower, "failed_generation", false)) {
            return "Response blocked by safety filters. Try rephrasing your text";
        }
        if (StringsKt.contains(lower, "empty response", false) || StringsKt.contains(lower, "no content found", false)
                || StringsKt.contains(lower, "no choices found", false)) {
            return "Model returned empty response. Try a different model in Settings";
        }
        if (StringsKt.contains(lower, "timeout", false) || StringsKt.contains(lower, "timed out", false)) {
            return "Request timed out. Check connection or try a shorter text";
        }
        if (StringsKt.contains(lower, "unable to resolve host", false) || StringsKt.contains(lower, "no address associated", false)
                || StringsKt.contains(lower, "network is unreachable", false) || StringsKt.contains(lower, "no route to host", false)
                || StringsKt.contains(lower, "software caused connection abort", false)
                || StringsKt.contains(lower, "connection reset", false) || StringsKt.contains(lower, "broken pipe", false)) {
            return "No internet connection. Check your network";
        }
        if (StringsKt.contains(lower, "connection refused", false) || StringsKt.contains(lower, "connect failed", false)) {
            return "Could not reach API. Check your endpoint URL in Settings";
        }
        if (StringsKt.contains(lower, "bad request", false)) {
            return "Bad request. Check your Settings (model, provider, API key)";
        }
        // The original text is returned, not the lowercased copy.
        return message;
    }

    public static final void performHapticFeedback(AssistantService service, int type) {
        // Posted to the main looper, so the haptic task runs on the UI thread from whichever
        // thread calls this.
        service.mainHandler.post(new HapticFeedbackTask(type, 1, service));
    }

    public final void restartCommandJob() {
        Job job = this.commandJob;
        if (job != null) {
            job.cancel(null);
        }
        // cancel only signals the old job; it does not wait for it to finish before the new one
        // starts.
        this.commandJob = CoroutineLauncher.launch(this.scope, null, new CommandJobBlock(this, null, 2), 3);
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // Only text changes count; events from this app itself are ignored
        if (accessibilityEvent != null && accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED && !this.busy.get()) {
            if (Intrinsics.areEqual(accessibilityEvent.getPackageName(), getPackageName())) {
                return;
            }
            AccessibilityNodeInfo source = accessibilityEvent.getSource();
            if (source == null) {
                return;
            }
            CharSequence text = source.getText();
            String charSequence = text != null ? text.toString() : null;
            // Null or empty text is dropped. Each accepted event cancels the previous event job,
            // so typing "abc" quickly leaves only the job for "abc" running if the earlier two had
            // not finished.
            if (charSequence != null && charSequence.length() != 0) {
                Job job = this.eventJob;
                if (job != null) {
                    job.cancel(null);
                }
                this.eventJob = CoroutineLauncher.launch(this.scope, null, new AccessibilityStep(this, source, charSequence, null, 1), 3);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Each tracked job is cancelled, but the scope is cancelled only on the branch where
        // toastManager is non-null.
        Job job = this.commandJob;
        if (job != null) {
            job.cancel(null);
        }
        Job job2 = this.eventJob;
        if (job2 != null) {
            job2.cancel(null);
        }
        // toastManager is set in onServiceConnected; if that never ran, throwUninitializedPropertyAccessException is called and a
        // throw follows.
        ToastManager toastManager = this.toastManager;
        if (toastManager != null) {
            toastManager.cancel();
            try {
                Context applicationContext = getApplicationContext();
                applicationContext.getClass();
                // Any failure to unregister is swallowed so the scope cancellation after it still
                // runs.
                applicationContext.getSharedPreferences("commands", 0).unregisterOnSharedPreferenceChangeListener(this.prefsListener);
            } catch (Exception ignored) {
            }
            // Cancels every coroutine still running in the scope, including any not held in a job
            // field.
            CoroutineScopeKt.cancel(this.scope, null);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("toastManager");
        throw null;
    }

    @Override
    public final void onInterrupt() {
        // Clears busy and cancels all three jobs but leaves the scope active, so events after the
        // interrupt can still launch new work.
        this.busy.set(false);
        Job job = this.commandJob;
        if (job != null) {
            job.cancel(null);
        }
        Job job2 = this.eventJob;
        if (job2 != null) {
            job2.cancel(null);
        }
        Job job3 = this.speechJob;
        if (job3 != null) {
            job3.cancel(null);
        }
    }

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        Context applicationContext = getApplicationContext();
        applicationContext.getClass();
        this.settings = new SettingsStore(applicationContext);
        Context applicationContext2 = getApplicationContext();
        applicationContext2.getClass();
        this.commandStore = new CommandStore(applicationContext2);
        this.toastManager = new ToastManager(this, this.mainHandler);
        Context applicationContext3 = getApplicationContext();
        applicationContext3.getClass();
        CoroutineScope scope = this.scope;
        Handler handler = this.mainHandler;
        handler.getClass();
        // TextHelper is built with no arguments and its three fields are set right after.
        TextHelper textHelper = new TextHelper();
        textHelper.context = applicationContext3;
        textHelper.scope = scope;
        textHelper.handler = handler;
        this.commandRunner = textHelper;
        ToastManager toastManager = this.toastManager;
        if (toastManager != null) {
            // HapticFeedbackReference points at performHapticFeedback on this service, giving
            // ActionController a way to trigger haptics.
            this.actionController = new ActionController(this.commandRunner, toastManager, this.scope, new HapticFeedbackReference(1, this, AssistantService.class, "performHapticFeedback", "performHapticFeedback(I)V", 0, 0, 2));
            Context applicationContext4 = getApplicationContext();
            applicationContext4.getClass();
            // Registered last, after every object the listener may use has been created; onDestroy
            // removes it.
            applicationContext4.getSharedPreferences("commands", 0).registerOnSharedPreferenceChangeListener(this.prefsListener);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("toastManager");
        throw null;
    }
}
