/*
 * Runs the AI request as a resumable state machine held in a SuspendResultWrapper. The first entry
 * builds a GeminiReplyCoroutine from the settings, command and image, and starts it on
 * Dispatchers.IO through CoroutineSupport.withContextOf. A later entry with the same wrapper reads
 * the stored result instead, rethrows a Failure and unwraps the ResultBox.
 */
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.Dispatchers;

/**
 * The app's AI client: produce is a hand-written suspend function (its continuation is
 * SuspendResultWrapper) that runs GeminiReplyCoroutine on Dispatchers.IO and returns the reply's
 * Success or Failure. cont is typed vp, not Continuation, so Kotlin sees a plain function.
 * a: the SettingsStore, b: the PendingCommand, c: the JPEG screenshot in base64.
 */
public final class ResultProducer {
    public Object produce(Object a, Object b, Object c, vp cont) {
        SuspendResultWrapper sr;
        // The code treats a wrapper with its top bit set as a re-entry of this call. It reuses
        // that wrapper with the bit cleared; any other continuation gets a fresh wrapper around
        // it.
        if (cont instanceof SuspendResultWrapper && (((SuspendResultWrapper) cont).stateBits & Integer.MIN_VALUE) != 0) {
            sr = (SuspendResultWrapper) cont;
            sr.stateBits &= Integer.MAX_VALUE;
        } else {
            sr = new SuspendResultWrapper(this, cont);
        }
        Object r;
        // State 0 is the first entry, and any other state means the request has already been
        // started.
        if (sr.stateBits == 0) {
            SettingsStore settings = (SettingsStore) a;
            PendingCommand command = (PendingCommand) b;
            // A blank command value sends no system prompt, so the request uses its default one.
            GeminiReplyCoroutine request = new GeminiReplyCoroutine(settings.getApiKey(), settings.getModel(),
                    command.value.isBlank() ? null : command.value, command.input, (String) c,
                    settings.getTemperature(), settings.getBaseUrl(), null);
            // The state is set before starting the request, so a resume takes the else branch and
            // reads sr.result rather than starting a second request.
            sr.stateBits = 1;
            r = CoroutineSupport.INSTANCE.withContextOf(Dispatchers.getIO(), request, sr);
            // Returning the marker hands the wait up to the caller's continuation.
            if (r == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return r;
            }
        } else {
            r = sr.result;
        }
        // A Failure outcome is thrown here; anything else must be a ResultBox, or the cast throws.
        ResultChecks.throwOnFailure(r);
        return ((ResultBox) r).value;
    }
}
