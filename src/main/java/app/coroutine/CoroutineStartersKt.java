/*
 * Starts a coroutine from a block that takes a receiver, by creating it unintercepted, wrapping it
 * with intercepted, then resuming it once with a successful unit value.
 */
package app.coroutine;

import app.core.Outcome;
import app.core.UnitValue;
import app.coroutine.intrinsics.CoroutineIntrinsics;
import app.functional.BiMapper;
import app.internal.ParameterChecks;

public abstract class CoroutineStartersKt {
    public static final void startCoroutine(BiMapper block, Object receiver, Continuation completion) {
        ParameterChecks.checkNotNullParameter(block, "<this>");
        ParameterChecks.checkNotNullParameter(completion, "completion");
        // Creation comes first and interception wraps its result; the wrapped continuation is the
        // one resumed.
        Continuation continuation = CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createUnintercepted(block, receiver, completion));
        Outcome.Companion companion = Outcome.COMPANION;
        // This single resume is the step that starts the block.
        continuation.resumeWith(Outcome.success(UnitValue.INSTANCE));
    }
}
