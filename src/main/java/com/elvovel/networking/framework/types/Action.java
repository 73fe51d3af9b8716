/*
 * Base for input commands that act on a set of target objects. Each action holds named target
 * sets, and each set pairs a TargetProvider that finds targets with a TargetIconMapper that picks
 * the icon for them; the constructor registers the default set. getTargetCollection resolves
 * targets in the local controlled object's context and, when a permission is required, keeps only
 * targets with access. It reports the result to a callback and attaches a later re-resolution to
 * the watchers. Subclasses bind the action to an input command through registerCommand and use the
 * context helpers to run code inside the simulator's execution context.
 */
package com.elvovel.networking.framework.types;

import com.badlogic.gdx.Gdx;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable0Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Log;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand;
import com.elvovel.html5engine.client.framework.inputs.H5EControlSetup;
import com.elvovel.html5engine.shared.ActionIconData;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.inputs.TargetProvider;
import com.elvovel.networking.framework.services.PermissionService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class Action<C extends H5ECommand> {

    public static final String DEFAULT_TARGET_SET_NAME = "default";

    private String name;
    private String fullName;
    private Class<? extends UPAspect> aspectClass;
    private Permission requiredPermission;
    private ActionDescription humanMetadata;

    /**
     * Target sets keyed by name; registerTargetSet replaces any set already stored under the same
     * name.
     */
    protected Map<String, TargetSetRegistration> providers = new HashMap<>();

    /**
     * When true, target resolution results and missing-context warnings are logged.
     */
    private boolean debug = false;

    public abstract int getParamCount();

    /**
     * Every action starts with the default target set, so lookups under DEFAULT_TARGET_SET_NAME
     * always find a registration.
     */
    protected Action(TargetProvider targetProvider, TargetIconMapper targetToIconMapper) {
        this.registerTargetSet(DEFAULT_TARGET_SET_NAME, targetProvider, targetToIconMapper);
    }

    protected void registerTargetSet(String targetSetName, TargetProvider targetProvider, TargetIconMapper targetToIconMapper) {
        Dev.checkNotNull(targetSetName, "Target Set's name should not be empty");
        Dev.checkNotNull(targetProvider, "Target provider should not be null");
        Dev.checkNotNull(targetToIconMapper, "Targets to icon mapper should not be null");
        providers.put(targetSetName, new TargetSetRegistration(targetProvider, targetToIconMapper));
    }


    /**
     * fullName is the aspect's simple name, a dot and the short name, so an aspect named Door with
     * name open gives Door.open. With a null aspect class, fullName keeps its previous value.
     */
    void setup(String name, Class<? extends UPAspect> aspectClass) {
        this.name = name;
        this.aspectClass = aspectClass;
        if (aspectClass != null) fullName = SerializerFactory.getSimpleName(aspectClass) + '.' + name;
    }

    /**
     * For actions not bound to an aspect, the short name and the full name are the same string.
     */
    void setup(String fullName) {
        this.name = fullName;
        this.aspectClass = null;
        this.fullName = fullName;
    }

    public ActionDescription getHumanMetadata() {
        return humanMetadata;
    }

    public void setHumanMetadata(ActionDescription humanMetadata) {
        this.humanMetadata = humanMetadata;
    }

    /**
     * Returns the short name of this action
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the full name of this action (the simple name of the aspect this action works on combined with the short name of the action itself)
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Gets the aspect class this action was declared on. If this action wasn't declared on an aspect, this method will return null
     */
    public Class<? extends UPAspect> getAspectClass() {
        return aspectClass;
    }

    /**
     * Gets the expected param type for a specific target set
     */
    public Class getTargetParamClass(String targetName) {
        TargetSetRegistration pair = providers.get(targetName);
        return pair.targetProvider != null ? pair.targetProvider.getParamClass() : Void.class;
    }


    /**
     * Gets a collection of target objects for the given target set, resolved in the context of the local player's controlled object
     */
    public Collection<UPObjectReference> getTargetCollection(String targetSetName, TargetWatcherCollection targetWatchers,
                                                             Callable1Args<Collection<UPObjectReference>> onNewTargets, Simulator simulator, Object targetParam) {
        // Unknown set names throw instead of resolving to an empty collection.
        TargetSetRegistration registration = providers.get(targetSetName);
        if (registration == null)
            throw new IllegalArgumentException("Unable to find provider named '" + targetSetName + "' in Action class " + this.getFullName());

        // findTarget also hooks a re-resolution into the watchers, so this method runs again later
        // and the callback receives each new result.
        var targets = findTarget(registration.targetProvider, targetWatchers, onNewTargets, targetSetName, simulator, targetParam);
        if (onNewTargets != null) {
            onNewTargets.call(targets);
        }

        if (debug) {
            Log.info("Invoked find targets for Target Set '" + targetSetName + "' with param " + targetParam + ". Found targets: " + targets);
        }
        return targets;
    }

    /**
     * For a given specific set of targets, this method gets the icon that will represent this action to the user
     */
    public ActionIconData getIconData(Simulator simulator, String targetSetName, TargetWatcherCollection iconWatcher, Collection<UPObjectReference> targets) throws Throwable {
        TargetSetRegistration pair = providers.get(targetSetName);
        if (pair == null)
            throw new IllegalArgumentException("Unable to find provider named '" + targetSetName + "' in Action class " + this.getFullName());
        // The mapper runs inside the first target's context only when no context is active and
        // that target's object still exists. Otherwise it runs in whatever context is current, or
        // in none.
        if (targets != null && !targets.isEmpty() && !simulator.getContext().isInContext()
                && simulator.checkObjectExistsByUid(targets.iterator().next().getUid())) {
            return executeInAnyReturningContext(simulator, targets.iterator().next(), () -> pair.targetToIconMapper.getIconForTargets(simulator, iconWatcher, targets));
        }
        return pair.targetToIconMapper.getIconForTargets(simulator, iconWatcher, targets);
    }

    public Permission getRequiredPermission() {
        return requiredPermission;
    }

    public void setRequiredPermission(Permission requiredPermission) {
        this.requiredPermission = requiredPermission;
    }

    /**
     * Returns a non-null collection on every path that does not throw: the provider's result, a
     * permission-filtered copy, or an empty collection when the provider yields null or resolution
     * throws.
     */
    private Collection<UPObjectReference> findTarget(TargetProvider provider,
                                                     TargetWatcherCollection watchers,
                                                     Callable1Args<Collection<UPObjectReference>> onNewTargets,
                                                     String targetSetName,
                                                     Simulator simulator,
                                                     Object targetParam) {

        try {
            // Resolution runs in the local controlled object's context unless a context is already
            // active; with no controlled object, the helper returns null.
            Collection<UPObjectReference> targets = executeInAnyReturningContext(simulator, simulator.getLocalControlledObject(),
                    () -> provider.findTarget(watchers, simulator, targetParam));

            if (targets == null) {
                if (debug) {
                    Log.warn("Unable to get target list for " + this.getFullName() + ". Unable to acquire context.");
                }
                // Watching the local-control change hook makes the re-resolution run once a
                // controlled object exists to provide the context.
                watchers.add(simulator.HOOK_LocalControlObjectChanged);
                return Collections.emptySet();
            }

            // Empty results, and actions without a required permission, skip the permission
            // service.
            if (targets.isEmpty() || requiredPermission == null) {
                return targets;
            }

            PermissionService permissionService = simulator.getServiceConfiguration().getBinding(PermissionService.class);
            // The filtered result is a HashSet, so order is lost and duplicates collapse. For
            // targets A, B and C where only A and C pass, it holds A and C.
            Set<UPObjectReference> result = new HashSet<>();
            for (UPObjectReference target : targets) {
                if (permissionService.hasAccess(target, requiredPermission)) {
                    result.add(target);
                }
            }
            return result;
        } catch (Throwable e) {
            Log.error("Unable to resolve target list for Action " + this.getFullName() + ", set " + targetSetName + " and param " + targetParam, e);
            return Collections.emptyList();
        } finally {
            // Runs on every exit, including the early returns and the catch. The runnable posts a
            // fresh getTargetCollection onto the application thread through Gdx.app.postRunnable
            // rather than resolving inside the hook.
            Runnable runnable = () -> Gdx.app.postRunnable(() -> this.getTargetCollection(targetSetName, watchers, onNewTargets, simulator, targetParam));

            // Re-resolve the targets whenever a watched hook or monitor fires
            watchers.applyHooks(runnable);
            watchers.applyMonitors(runnable);
        }
    }

    /**
     * Null references, missing objects and destroyed objects all count as not simulating. The core
     * aspect's flag is read inside a context. If one is already active, the core aspect is entered
     * and closed by try-with-resources. Otherwise the object becomes its own source at the current
     * tick, and leaveSource in finally leaves that source even if the read throws.
     */
    protected boolean isSimulating(Simulator simulator, UPObjectReference target) {
        if (target == null)
            return false;
        UPObject targetObject = TypeAccessHelper.getObject(target, simulator, false);
        if ((targetObject == null) || (targetObject.isDestroyed()))
            return false;

        if (simulator.getContext().isInContext()) {
            try (UPAspect<UPPhysicalCoreAspect> aspect = simulator.getContext().enter(targetObject.getCoreAspect().getReference())) {
                return aspect.getObject().getCoreAspect().isSimulating();
            }
        } else {
            simulator.getContext().enterSource(targetObject, targetObject, simulator.getCurrentTick(), true);
            try {
                return targetObject.getCoreAspect().isSimulating();
            } finally {
                simulator.getContext().leaveSource();
            }
        }
    }

    public boolean isDebug() {
        return debug;
    }

    protected void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Counterpart of executeInAnyReturningContext with no result. Failures of the callable are
     * logged and never rethrown, and with no active context and no proposed object nothing runs.
     */
    protected void executeInAnyContext(Simulator simulator, UPObjectReference proposedContext, Callable0Args runnable) {
        if (simulator.getContext().isInContext()) {
            try {
                runnable.call();
            } catch (Throwable ex) {
                Log.error("Unable to execute action " + this.getFullName(), ex);
            }
            return;
        }

        if (proposedContext == null) {
            return;
        }

        simulator.getContext().executeInSource(proposedContext, proposedContext, simulator.getCurrentTick(), true, () -> {
            try {
                runnable.call();
            } catch (Throwable ex) {
                Log.error("Unable to execute action " + this.getFullName(), ex);
            }
        });
    }

    /**
     * Runs the callable directly if a context is active, or else in the proposed object's source
     * context at the current tick. Returns null when neither is available.
     */
    protected <R> R executeInAnyReturningContext(Simulator simulator, UPObjectReference proposedContextHolder, ReturningCallable0Args<R> runnable) throws Throwable {
        if (simulator.getContext().isInContext()) {
            return runnable.call();
        }

        if (proposedContextHolder == null) {
            if (debug) {
                Log.warn("Unable to find execution context for " + this.getFullName());
            }
            return null;
        }

        // The inner lambda returns a thrown Throwable as its value, so the exception crosses
        // executeInSource as a plain object and is rethrown to the caller just below.
        Object returned = simulator.getContext().executeInSource(proposedContextHolder, proposedContextHolder, simulator.getCurrentTick(), true, () -> {
            try {
                return runnable.call();
            } catch (Throwable ex) {
                return ex;
            }
        });

        if (returned instanceof Throwable) throw ((Throwable) returned);
        return (R) returned;
    }

    /**
     * Subclasses bind this action to an input command here. The parameters are those
     * getTargetCollection needs, so the command can resolve its targets when it runs.
     */
    public abstract C registerCommand(H5EControlSetup setup, Callable1Args<Collection<UPObjectReference>> onNewTargets, TargetWatcherCollection targetWatchers,
                                      Simulator simulator, Object targetParam, String targetSetName);

    @Override
    public String toString() {
        return this.getClass().getSimpleName() +
                "{" +
                "fullName='" + fullName + '\'' +
                ", aspectClass=" + aspectClass +
                '}';
    }

    /**
     * Pairs the two strategies of one target set. Both are checked non-null here as well, so every
     * stored registration has both.
     */
    private static class TargetSetRegistration {

        protected final TargetProvider targetProvider;
        protected final TargetIconMapper targetToIconMapper;

        private TargetSetRegistration(TargetProvider targetProvider, TargetIconMapper targetToIconMapper) {
            Dev.checkNotNull(targetProvider);
            Dev.checkNotNull(targetToIconMapper);
            this.targetProvider = targetProvider;
            this.targetToIconMapper = targetToIconMapper;
        }
    }
}
