package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.client.GraphicComponentManager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused","WeakerAccess"})
public class GraphicComponentDefinition<T extends UPAspectGraphicComponent> {

    T component;
    private List<MonitorSubscription> creationSubscriptions;
    private final UPAspect aspect;
    private final Class<T> componentClass;

    public GraphicComponentDefinition(UPAspect aspect, Class<T> componentClass) {
        // Fields are set before register(this), so the aspect receives a fully built definition.
        this.aspect = Dev.checkNotNull(aspect);
        this.componentClass = Dev.checkNotNull(componentClass);

        // Register the def
        aspect.register(this);
    }

    public void subscribeOnCreation(UPAspectGraphicComponent listener, Callable0Args callable) {
        // A subscription made after the component exists is dropped without notice, and its
        // callback never runs.
        if (component != null) {
            // TODO Maybe log a warning that an attempt was made to register a callback after the object was instantiated
            return;
        }

        if (creationSubscriptions == null)
            creationSubscriptions = new ArrayList<>();

        creationSubscriptions.add(new MonitorSubscription(null, listener, callable));
    }

    @SuppressWarnings("unchecked")
    void initializeComponent() {
        // Runs once. Later calls do nothing until clear().
        if (component != null)
            return;

        this.component = GraphicComponentManager.INSTANCE.construct(componentClass);
        component.startInitialization(this.aspect);

        if (creationSubscriptions != null) {
            // Notify all listeners that we have just finished initializing
            for (MonitorSubscription subscription : creationSubscriptions) {
                // Listeners run after startInitialization, in the order they subscribed.
                subscription.call();
            }
        }
    }

    void clear() {
        if (component != null) {
            component.destroy();
        }

        // After clear, a later initializeComponent builds a new component with none of the earlier
        // listeners.
        if (creationSubscriptions != null) {
            // Clear subscriptions -- assuming all subscriptions are only valid during the component's entire lifetime
            creationSubscriptions.clear();
        }

        this.component = null;
    }
}
