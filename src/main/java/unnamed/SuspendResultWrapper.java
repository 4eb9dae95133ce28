package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SuspendResultWrapper extends vp {
    public Object result;
    public int stateBits;
    public final ResultProducer owner;

    public SuspendResultWrapper(ResultProducer producer, vp completion) {
        super(completion);
        owner = producer;
    }

    @Override
    public final Object o(Object value) {
        result = value;
        // Sign bit marks that the suspended call is being resumed.
        stateBits |= Integer.MIN_VALUE;
        Object outcome = owner.produce(null, null, null, this);
        // The suspension marker passes through unwrapped so the caller can tell it apart from a
        // finished value. Any other outcome, including null, is wrapped in ResultBox.
        return outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? outcome : new ResultBox(outcome);
    }
}
