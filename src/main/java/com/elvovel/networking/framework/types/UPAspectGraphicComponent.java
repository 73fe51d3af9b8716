package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable;
import com.elvovel.common.shared.callable.Callable0Args;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The client-side graphics of one aspect. It is built by its GraphicComponentDefinition once the
 * aspect's object is on the client, and destroyed when the aspect is cleared. Everything it
 * subscribed to (field and link monitors, readonly events, other components' hooks) stops reaching
 * it once it is destroyed.
 *
 * @param <A> the aspect class
 */
public abstract class UPAspectGraphicComponent<A extends UPAspect> extends UPGraphicComponent {

    private A aspect;
    private boolean destroyed;

    private final List<GraphicHook<?>> ownHooks = new ArrayList<>();
    private final Set<GraphicHook<?>> subscribedHooks = new LinkedHashSet<>();
    private final List<ClientManagedEventSubscription> eventSubscriptions = new ArrayList<>();

    /**
     * Binds the component to its aspect and the aspect's simulator, then builds the graphics.
     */
    @SuppressWarnings("unchecked")
    void startInitialization(UPAspect aspect) {
        this.aspect = (A) aspect;
        this.simulator = aspect.simulator;
        setSimulator(aspect.simulator);
        this.destroyed = false;
        initialize(this.aspect);
    }

    /**
     * Creates the graphics and subscribes to what they show.
     */
    protected abstract void initialize(A aspect);

    public A aspect() {
        return aspect;
    }

    protected UPObject getObject() {
        return aspect.getObject();
    }

    protected UPPhysicalCoreAspect getCoreAspect() {
        return aspect.getCoreAspect();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Whether the aspect's object takes part in the simulation at the current tick.
     */
    protected boolean isSimulating() {
        return !destroyed && aspect.isSimulating();
    }

    /**
     * The object's aspect of that class, or null if it has none.
     */
    protected <T extends UPAspect> T getAspect(Class<T> aspectClass) {
        return aspect.getObject().getAspect(aspectClass);
    }

    /**
     * The aspect the requirement points to.
     */
    protected <T extends UPAspect> T getAspect(AspectRequirement<T> requirement) {
        return requirement.getTarget().getAspect(simulator());
    }

    @Override
    public boolean callMonitor(MonitorSubscription subscription) {
        if (destroyed)
            return false;
        subscription.callable.call();
        return true;
    }

    /**
     * Calls the callable whenever the aspect's object fires the event (on the client, read-only).
     */
    protected ClientManagedEventSubscription subscribe(ReadonlyEventType0Args eventType, Callable0Args callable) {
        return subscribeEvent(eventType, callable);
    }

    /**
     * Calls the callable each time the system event comes round (every eventType.ticks ticks).
     */
    protected ClientManagedEventSubscription subscribe(SystemEventType eventType, Callable0Args callable) {
        return subscribeEvent(eventType, callable);
    }

    private ClientManagedEventSubscription subscribeEvent(EventType eventType, Callable0Args callable) {
        ClientManagedEventSubscription subscription = aspect.object.clientManagedEventSubscriptions.subscribe(aspect, eventType, callable);
        eventSubscriptions.add(subscription);
        return subscription;
    }

    // region >> Hooks between components

    /**
     * A hook other components can subscribe to; this component calls it with callHook.
     */
    protected <C extends Callable> GraphicHook<C> createHook() {
        GraphicHook<C> hook = new GraphicHook<>(this);
        ownHooks.add(hook);
        return hook;
    }

    protected <C extends Callable> void subscribe(GraphicHook<C> hook, C callable) {
        hook.register(this, callable);
        subscribedHooks.add(hook);
    }

    /**
     * Subscribes, then calls the callable once at once.
     */
    protected void subscribeAndCall(GraphicHook<Callable0Args> hook, Callable0Args callable) {
        subscribe(hook, callable);
        callable.call();
    }

    protected <C extends Callable> void unsubscribe(GraphicHook<C> hook, C callable) {
        if (hook.unregister(this, callable))
            subscribedHooks.remove(hook);
    }

    protected boolean alreadySubscribed(GraphicHook<?> hook) {
        return hook.hooks.containsKey(this);
    }

    /**
     * Calls every callable subscribed to the hook, component by component in subscription order.
     * Callables may unsubscribe while being called.
     */
    protected void callHook(GraphicHook<Callable0Args> hook) {
        List<Callable0Args> callables = new ArrayList<>();
        for (Set<Callable0Args> set : hook.hooks.values())
            callables.addAll(set);
        for (Callable0Args callable : callables)
            callable.call();
    }

    // endregion

    /**
     * Runs the callable once the other definition's component has been created.
     */
    protected void subscribeOnComponentCreation(GraphicComponentDefinition<?> definition, Callable0Args callable) {
        definition.subscribeOnCreation(this, callable);
    }

    /**
     * The component of another definition, or null while it does not exist.
     */
    @SuppressWarnings("unchecked")
    protected <T extends UPAspectGraphicComponent> T getComponent(GraphicComponentDefinition<T> definition) {
        return definition.component;
    }

    @Override
    protected void destroy() {
        super.destroy();
        destroyed = true;
        // When the aspect is cleared with its object (Simulator.recycle), the object has already
        // dropped its subscriptions and the aspect no longer resolves.
        if (aspect.object != null)
            for (ClientManagedEventSubscription subscription : eventSubscriptions)
                subscription.unsubscribe();
        eventSubscriptions.clear();
        for (GraphicHook<?> hook : subscribedHooks)
            hook.hooks.remove(this);
        subscribedHooks.clear();
        for (GraphicHook<?> hook : ownHooks)
            hook.hooks.clear();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + aspect + "]";
    }
}
