// Stand-in for Minecraft `net.minecraft.world.InteractionResultHolder`: the outcome of an item use plus the resulting object.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    /** The outcomes, as the host reports them. */
    public enum Result {
        SUCCESS, CONSUME, PASS, FAIL
    }

    private final Result result;
    private final T object;

    public InteractionResultHolder(Result result, T object) {
        this.result = result;
        this.object = object;
    }

    /** success: the use happened (the client swings the arm). */
    public static <T> InteractionResultHolder<T> m_19090_(T object) {
        return new InteractionResultHolder<>(Result.SUCCESS, object);
    }

    /** consume: the use happened without an arm swing. */
    public static <T> InteractionResultHolder<T> m_19096_(T object) {
        return new InteractionResultHolder<>(Result.CONSUME, object);
    }

    /** fail: the use was refused. */
    public static <T> InteractionResultHolder<T> m_19100_(T object) {
        return new InteractionResultHolder<>(Result.FAIL, object);
    }

    /** pass: nothing happened, let other handlers try. */
    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>(Result.PASS, object);
    }

    /**
     * This gives the nested Result here; Minecraft's holder gives an InteractionResult.
     */
    public Result getResult() {
        return result;
    }

    public T getObject() {
        return object;
    }
}
