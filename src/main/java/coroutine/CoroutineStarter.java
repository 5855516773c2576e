/*
 * Starts Kotlin coroutines in cancellable mode, either from an existing continuation or by
 * creating one from a two-argument suspend lambda and a receiver. The continuation is intercepted
 * by its dispatcher and resumed with Unit. If starting throws, the completion is resumed with a
 * failure carrying that exception, and the exception is then thrown on to the caller. The $default
 * variant follows Kotlin's default-argument convention.
 */
package coroutine;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStarter {

    // 先以失败结果恢复 completion，再把异常重新抛出
    private static final void resumeWithFailure(Continuation completion, Throwable throwable) {
        try {
            Result.Companion companion = Result.Companion;
            completion.resumeWith(ResultKt.createFailure(throwable));
            // Throwing inside the try sends this exception, or one from resumeWith, to the catch,
            // where rethrow throws it without a checked declaration.
            throw throwable;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static final void startCoroutine(Continuation continuation, Continuation completion) {
        try {
            // Interception wraps the continuation with its context's dispatcher, so the resume
            // goes through that dispatcher.
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithFailure(completion, e);
        }
    }

    public static final void startCoroutine(Function2 function2, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            // createCoroutineUnintercepted builds the coroutine without running it; the resume
            // below starts it.
            Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function2, receiver, completion));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(continuation, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithFailure(completion, e);
        }
    }

    public static void startCoroutine$default(Function2 function2, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object obj) {
        // Bit 4 marks onCancellation as omitted: mask 4 or 5 drops it to null, while mask 0 keeps
        // the passed value.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutine(function2, receiver, completion, onCancellation);
    }

    // 绕过受检异常声明直接抛出
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable passes unchecked; the return type lets callers
        // write throw rethrow(...), though it never returns.
        throw (T) thrown;
    }
}
