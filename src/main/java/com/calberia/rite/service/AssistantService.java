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

import unnamed.AccessibilityStep;
import unnamed.ActionController;
import unnamed.CommandPrefsListener;
import unnamed.CommandStore;
import unnamed.ResultProducer;
import unnamed.SettingsStore;
import unnamed.TextHelper;
import unnamed.ToastManager;
import unnamed.a90;
import unnamed.g30;
import unnamed.gu;
import unnamed.h71;
import unnamed.hb;
import unnamed.i80;
import unnamed.jc;
import unnamed.jh0;
import unnamed.k81;
import unnamed.os;
import unnamed.p2;
import unnamed.q4;
import unnamed.s5;
import unnamed.sg0;
import unnamed.tp;
import unnamed.us;
import unnamed.x81;

/**
 * settings, commandStore, toastManager, commandRunner and actionController are set only in
 * onServiceConnected and stay null until then.
 */
public final class AssistantService extends AccessibilityService {
    public static final List intentPrefixes = i80.N(new String[]{"app:", "tel:", "sms:", "mailto:", "https://", "http://"});
    public static final Set transformCommands = sg0.w(new String[]{"cp", "ct", "pt", "del", "upper", "lower", "title", "date", "time", "count", "trim", "join", "split", "sort", "dedupe", "upside", "mirror", "bold", "italic", "rot13", "md5", "reverse"});
    public h71 commandJob;
    public SettingsStore settings;
    public CommandStore commandStore;
    public ToastManager toastManager;
    public TextHelper commandRunner;
    public ActionController actionController;
    public h71 speechJob;
    public h71 eventJob;
    public final g30 mutableState;
    public final ResultProducer eventChannel;
    public final tp scope;
    /**
     * While busy is true, onAccessibilityEvent drops every text-change event; onInterrupt clears
     * it.
     */
    public final AtomicBoolean busy;
    public final Handler mainHandler;
    public final CommandPrefsListener prefsListener;
    /**
     * volatile so a write on one thread is seen by readers on another.
     */
    public volatile String lastEventText;

    public AssistantService() {
        this.mutableState = new g30();
        this.eventChannel = new ResultProducer();
        x81 supervisor = new x81(null);
        us dispatcher = gu.a;
        this.scope = jh0.b(p2.Q(supervisor, os.f));
        this.busy = new AtomicBoolean(false);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.prefsListener = new CommandPrefsListener(this);
    }

    /**
     * Cancels and then clears the field, so later code sees null rather than a cancelled job.
     */
    public static final void cancelCommandJob(AssistantService service) {
        a90 job = service.commandJob;
        if (job != null) {
            job.a(null);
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
        // Lower-casing with Locale.ROOT keeps matching independent of the device locale. Checks
        // run in order and the first hit wins: "429 RESOURCE_EXHAUSTED: quota" gives the
        // rate-limit message, and "permission denied ... quota" the permission one.
        String lower = message.toLowerCase(Locale.ROOT);
        lower.getClass();
        if (k81.H(lower, "permission_denied", false) || k81.H(lower, "permission denied", false)) {
            return "API key doesn't have access to this model. Try a different model in Settings";
        }
        if (k81.H(lower, "invalid api key", false) || k81.H(lower, "api key not valid", false)
                || k81.H(lower, "api_key_invalid", false)) {
            return "Invalid API key. Check Settings \u2192 API Keys";
        }
        if (k81.H(lower, "rate limit", false) || k81.H(lower, "resource_exhausted", false)
                || k81.H(lower, "quota", false)) {
            return "Rate limited. Wait a minute or switch model/provider in Settings";
        }
        if (k81.H(lower, "model not found", false) || k81.H(lower, "model_not_found", false)
                || k81.H(lower, "not found for api version", false)) {
            return "Model not found. Check Settings \u2192 Model";
        }
        if (k81.H(lower, "safety", false) || k81.H(lower, "content_filter", false)
                || k81.H(lower, "recitation", false) || k81.H(lower, "blocked by safety", false)
                || k81.H(lower, "finish_reason: safety", false) || k81.H(lower, "failed_generation", false)) {
            return "Response blocked by safety filters. Try rephrasing your text";
        }
        if (k81.H(lower, "empty response", false) || k81.H(lower, "no content found", false)
                || k81.H(lower, "no choices found", false)) {
            return "Model returned empty response. Try a different model in Settings";
        }
        // Checked before the network cases, so "connect timed out" maps to the timeout message.
        if (k81.H(lower, "timeout", false) || k81.H(lower, "timed out", false)) {
            return "Request timed out. Check connection or try a shorter text";
        }
        if (k81.H(lower, "unable to resolve host", false) || k81.H(lower, "no address associated", false)
                || k81.H(lower, "network is unreachable", false) || k81.H(lower, "no route to host", false)
                || k81.H(lower, "software caused connection abort", false)
                || k81.H(lower, "connection reset", false) || k81.H(lower, "broken pipe", false)) {
            return "No internet connection. Check your network";
        }
        if (k81.H(lower, "connection refused", false) || k81.H(lower, "connect failed", false)) {
            return "Could not reach API. Check your endpoint URL in Settings";
        }
        // Reached only when no earlier pattern matched.
        if (k81.H(lower, "bad request", false)) {
            return "Bad request. Check your Settings (model, provider, API key)";
        }
        return message;
    }

    public static final void performHapticFeedback(AssistantService service, int type) {
        // Posted to the main handler so the feedback runs on the main thread whatever thread calls
        // this.
        service.mainHandler.post(new hb(type, 1, service));
    }

    /**
     * The old job is cancelled before launching, so at most one command job is held.
     */
    public final void restartCommandJob() {
        a90 a90Var = this.commandJob;
        if (a90Var != null) {
            a90Var.a(null);
        }
        this.commandJob = s5.D(this.scope, null, new jc(this, null, 2), 3);
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // 16 is TYPE_VIEW_TEXT_CHANGED; events from this app itself are ignored
        if (accessibilityEvent != null && accessibilityEvent.getEventType() == 16 && !this.busy.get()) {
            // Events from this app's own package are skipped before the source node is read.
            if (i80.w(accessibilityEvent.getPackageName(), getPackageName())) {
                return;
            }
            AccessibilityNodeInfo source = accessibilityEvent.getSource();
            if (source == null) {
                return;
            }
            CharSequence text = source.getText();
            String charSequence = text != null ? text.toString() : null;
            // Null or empty text is ignored; each new change cancels the previous eventJob, so
            // only the latest text is handled.
            if (charSequence != null && charSequence.length() != 0) {
                a90 a90Var = this.eventJob;
                if (a90Var != null) {
                    a90Var.a(null);
                }
                this.eventJob = s5.D(this.scope, null, new AccessibilityStep(this, source, charSequence, null, 1), 3);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        a90 a90Var = this.commandJob;
        if (a90Var != null) {
            a90Var.a(null);
        }
        a90 a90Var2 = this.eventJob;
        if (a90Var2 != null) {
            a90Var2.a(null);
        }
        // toastManager is set in onServiceConnected; if that never ran, i80.X is called and a
        // throw follows.
        ToastManager toastManager = this.toastManager;
        if (toastManager != null) {
            toastManager.c();
            try {
                Context applicationContext = getApplicationContext();
                applicationContext.getClass();
                // Must use the same "commands" file and listener instance that onServiceConnected
                // registered; exceptions are swallowed so the scope is still cancelled.
                applicationContext.getSharedPreferences("commands", 0).unregisterOnSharedPreferenceChangeListener(this.prefsListener);
            } catch (Exception ignored) {
            }
            jh0.f(this.scope, null);
            return;
        }
        i80.X("toastManager");
        throw null;
    }

    @Override
    public final void onInterrupt() {
        // Cleared first so text events are accepted again after the interrupt.
        this.busy.set(false);
        a90 a90Var = this.commandJob;
        if (a90Var != null) {
            a90Var.a(null);
        }
        a90 a90Var2 = this.eventJob;
        if (a90Var2 != null) {
            a90Var2.a(null);
        }
        h71 h71Var = this.speechJob;
        if (h71Var != null) {
            h71Var.a(null);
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
        // toastManager must exist before ActionController, which receives it with commandRunner
        // and a reference to performHapticFeedback.
        this.toastManager = new ToastManager(this, this.mainHandler);
        Context applicationContext3 = getApplicationContext();
        applicationContext3.getClass();
        Object companion = TextHelper.g;
        tp tpVar = this.scope;
        Handler handler = this.mainHandler;
        handler.getClass();
        // Fields are set right after construction; the helper shares the service scope and main
        // handler.
        TextHelper textHelper = new TextHelper();
        textHelper.d = applicationContext3;
        textHelper.e = tpVar;
        textHelper.f = handler;
        this.commandRunner = textHelper;
        ToastManager toastManager = this.toastManager;
        if (toastManager != null) {
            this.actionController = new ActionController(this.commandRunner, toastManager, this.scope, new q4(1, this, AssistantService.class, "performHapticFeedback", "performHapticFeedback(I)V", 0, 0, 2));
            Context applicationContext4 = getApplicationContext();
            applicationContext4.getClass();
            applicationContext4.getSharedPreferences("commands", 0).registerOnSharedPreferenceChangeListener(this.prefsListener);
            return;
        }
        i80.X("toastManager");
        throw null;
    }
}
