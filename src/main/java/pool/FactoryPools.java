/*
 * Builds androidx object pools that create a new instance from a Factory when empty and run a
 * Resetter on each released object. Poolable objects get their recycled flag set on release and
 * cleared on acquire. List pools hand out ArrayLists that are cleared on release.
 */
package pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public abstract class FactoryPools {

    public interface Factory<T> {
        T create();
    }

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Pools.Pool<T> pool;
        private final Resetter<T> resetter;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * Falls back to the factory when the inner pool is empty; a newly created object joins the
         * pool only once it is released.
         */
        public T acquire() {
            T result = this.pool.acquire();
            if (result == null) {
                result = this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getStatus().setRecycled(false);
            }
            return result;
        }

        /**
         * The flag and reset are applied even when the inner pool is full and returns false, so a
         * rejected object is still cleared before it is dropped.
         */
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStatus().setRecycled(true);
            }
            this.resetter.reset(instance);
            return this.pool.release(instance);
        }
    }

    public interface Poolable {
        RecycleState getStatus();
    }

    /**
     * reset takes Object rather than T, so implementations cast, as the list resetter does.
     */
    public interface Resetter<T> {
        void reset(Object obj);
    }

    private static <T> Pools.Pool<T> withFactory(Pools.Pool<T> pool, Factory<T> factory) {
        return wrapPool(pool, factory, noOpResetter());
    }

    private static <T> Pools.Pool<T> wrapPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool(pool, factory, resetter);
    }

    private static <T> Resetter<T> noOpResetter() {
        return NO_OP_RESETTER;
    }

    /**
     * SynchronizedPool locks each acquire and release; the no-op resetter leaves released objects
     * as they are.
     */
    public static <T> Pools.Pool<T> createPool(int maxPoolSize, Factory<T> factory)  {
        return withFactory(new Pools.SynchronizedPool(maxPoolSize), factory);
    }

    private static final Resetter NO_OP_RESETTER = new Resetter() {
        public void reset(Object object) {
        }
    };
    public static Pools.Pool<List> createDefaultListPool(){
        return createListPool(20);
    }

    /**
     * Lists are cleared on release, so acquired lists start empty; at most maxPoolSize idle lists
     * are kept.
     */
    public static Pools.Pool<List> createListPool(int maxPoolSize){
       return wrapPool(new Pools.SynchronizedPool<List>(maxPoolSize), new Factory<List>() {
            @Override
            public List create() {
                return new ArrayList<>();
            }
        }, new Resetter<List>() {
            @Override
            public void reset(Object object) {
                ((List<?>) object).clear();
            }
        });
    }
}
