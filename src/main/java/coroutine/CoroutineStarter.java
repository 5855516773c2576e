package coroutine;

import k2.k_2;
import k2.l_2;
import k2.p_2;

import o2.d_2;

import p2.b_2;

public abstract class CoroutineStarter {

    // 先以失败结果恢复 completion，再把异常重新抛出
    private static final void resumeWithFailure(d_2 completion, Throwable throwable) {
        // Completion gets the failure result before the throwable is rethrown, so both the caller
        // and completion see it.
        try {
            k_2.a_2 companion = k_2.b;
            completion.resumeWith(k_2.b(l_2.a(throwable)));
            throw throwable;
        } catch (Throwable undeclared) {
            // rethrow never returns; writing throw keeps the compiler satisfied.
            throw rethrow(undeclared);
        }
    }

    /**
     * Any throwable raised while starting goes to completion as a failure and is then rethrown.
     */
    public static final void startCoroutine(d_2 continuation, d_2 completion) {
        try {
            d_2 intercepted = b_2.b(continuation);
            k_2.a_2 companion = k_2.b;
            g3.k_2.c(intercepted, k_2.b(p_2.a), null, 2, null);
        } catch (Throwable e) {
            resumeWithFailure(completion, e);
        }
    }

    public static final void startCoroutine(v2.p_2 function2, Object receiver, d_2 completion, v2.l_2 onCancellation) {
        try {
            d_2 continuation = b_2.b(b_2.a(function2, receiver, completion));
            k_2.a_2 companion = k_2.b;
            g3.k_2.b(continuation, k_2.b(p_2.a), onCancellation);
        } catch (Throwable e) {
            resumeWithFailure(completion, e);
        }
    }

    public static void startCoroutine$default(v2.p_2 function2, Object receiver, d_2 completion, v2.l_2 onCancellation, int mask, Object obj) {
        // Bit 4 of mask marks onCancellation as omitted; it then defaults to null.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutine(function2, receiver, completion, onCancellation);
    }

    // 绕过受检异常声明直接抛出
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
