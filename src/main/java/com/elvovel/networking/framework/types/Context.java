/*
 * Tracks which simulation objects an operation is running inside, as a stack of pooled ContextData
 * entries linked through parentContext. currentContextData is the top of the stack and
 * sourceContextData the bottom. Only enterSource opens a stack, recording source, tick and
 * read-only flag, and only leaveSource closes it. In between, enter, enterForPermissions and leave
 * push and pop levels, and re-entering the top object only raises its internalDepth. The
 * execute-style overloads run a callback between a matching enter and leave in a finally block,
 * reporting non-user exceptions to the top object first. getTick, isInContext(object) and
 * getContextData search the parent chain by identity.
 */
package com.elvovel.networking.framework.types;

import com.badlogic.gdx.utils.Pool;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable0Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.log.Marker;
import com.elvovel.common.shared.log.MarkerFactory;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Log;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.UserErrorException;

/**
 * State is per instance and calls must nest strictly: each enter is undone by one leave and each
 * enterSource by one leaveSource, in reverse order, or the stack and depth go out of step.
 */
public class Context {
    private final Logger log = Logger.getLogger(SerializerFactory.getSimpleName(getClass()));
    /**
     * Attached to every enter and leave trace message, so this traffic can be filtered on its own.
     */
    public static final Marker MARKER_Context = MarkerFactory.getInstance().getMarker("Context");


    /**
     * Entries are recycled instead of allocated on every enter. The reset hook clears an entry
     * when it is freed, so a freed entry keeps no object, parent or key set and must not be read
     * after its leave.
     */
    private final Pool<ContextData> contextDataPool = new Pool<ContextData>() {
        @Override
        protected ContextData newObject() {
            return new ContextData();
        }

        @Override
        protected void reset(ContextData object) {
            object.clear();
        }
    };
    /**
     * Top of the stack: the entry for the object being worked on now; null when outside any
     * context.
     */
    private ContextData currentContextData;
    /**
     * Bottom entry, created for the source object by enterSource. It is the same entry as
     * currentContextData when the source is also the target, and null outside a context.
     */
    private ContextData sourceContextData;
    /**
     * Counts levels, not entries. enterSource sets 1 even when it pushes separate source and
     * target entries, each enter of a new object or enterForPermissions adds 1, and re-entering
     * the top object leaves it unchanged.
     */
    private int depth;
    private PermissionKeySet defaultKeySet;
    /**
     * Limits the long-stack error to one report per stack; clear resets it when the stack is
     * closed.
     */
    private boolean reportedHighDepth = false;
    private final Simulator simulator;

    /**
     * Starts with an empty stack. The simulator resolves object and aspect references and supplies
     * the current tick when no context carries one.
     */
    public Context(Simulator simulator) {
        this.simulator = Dev.checkNotNull(simulator);
        clear();
    }

    /**
     * Only drops references and counters; pooled entries are not freed here, so leaveSource frees
     * them before calling this.
     */
    public void clear() {
        sourceContextData = null;
        currentContextData = null;
        depth = 0;
        reportedHighDepth = false;
    }

    /**
     * Opens a new source stack around the callback and fails if a context is already active, so
     * these overloads can only be used at the outermost level.
     */
    public void executeInSource(final UPObject sourceObject, final UPObject targetObject, final int currentTick, final boolean readOnly, final Callable1Args<UPObject> operation) {
        enterSource(sourceObject, targetObject, currentTick, readOnly);
        try {
            operation.call(targetObject);
        } catch (Throwable ex) {
            // Runs before the finally block, so the failing target's entry is still on top when
            // the exception is reported; the exception is then rethrown unchanged.
            onException(ex);
            throw ex;
        } finally {
            // Runs on success and failure alike, so an exception never leaves the stack open and
            // the next enterSource is not refused.
            leaveSource();
        }
    }

    public void executeInSource(final UPObject sourceObject, final UPObject targetObject, final int currentTick, final boolean readOnly, final Callable0Args operation) {
        enterSource(sourceObject, targetObject, currentTick, readOnly);
        try {
            operation.call();
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            leaveSource();
        }
    }

    /**
     * Enters the aspect's owning object but hands the aspect itself to the callback.
     */
    public <A extends UPAspect> void executeInSource(final UPObject sourceObject, final A targetAspect, final int currentTick, final boolean readOnly, final Callable1Args<A> operation) {
        enterSource(sourceObject, targetAspect.object, currentTick, readOnly);
        try {
            operation.call(targetAspect);
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            leaveSource();
        }
    }

    /**
     * Nested variant: requires an open source stack and pushes the target on top of it, or only
     * raises internalDepth when the target is already on top.
     */
    public void execute(final UPObject targetObject, final boolean readOnly, final Callable1Args<UPObject> operation) {
        enter(targetObject, readOnly);
        try {
            operation.call(targetObject);
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            leave();
        }
    }

    public void execute(final UPObject targetObject, final boolean readOnly, final Callable0Args operation) {
        enter(targetObject, readOnly);
        try {
            operation.call();
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            leave();
        }
    }

    public <A extends UPAspect> void execute(final A targetAspect, final boolean readOnly, final Callable1Args<A> operation) {
        enter(targetAspect.object, readOnly);
        try {
            operation.call(targetAspect);
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            leave();
        }
    }

    /**
     * Same as the void form but returns the callback's value, which reaches the caller only after
     * leaveSource has run.
     */
    public <R> R executeInSource(final UPObject sourceObject, final UPObject targetObject, final int currentTick, final boolean readOnly, final ReturningCallable1Args<R, UPObject> operation) {
        enterSource(sourceObject, targetObject, currentTick, readOnly);
        try {
            return operation.call(targetObject);
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            leaveSource();
        }
    }

    public <R> R executeInSource(final UPObject sourceObject, final UPObject targetObject, final int currentTick, final boolean readOnly, final ReturningCallable0Args<R> operation) {
        enterSource(sourceObject, targetObject, currentTick, readOnly);
        try {
            return operation.call();
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            leaveSource();
        }
    }

    public <A extends UPAspect, R> R executeInSource(final UPObject sourceObject, final A targetAspect, final int currentTick, final boolean readOnly, final ReturningCallable1Args<R, A> operation) {
        enterSource(sourceObject, targetAspect.object, currentTick, readOnly);
        try {
            return operation.call(targetAspect);
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            leaveSource();
        }
    }

    public <R> R execute(final UPObject targetObject, final boolean readOnly, final ReturningCallable1Args<R, UPObject> operation) {
        enter(targetObject, readOnly);
        try {
            return operation.call(targetObject);
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            leave();
        }
    }

    public <R> R execute(final UPObject targetObject, final boolean readOnly, final ReturningCallable0Args<R> operation) {
        enter(targetObject, readOnly);
        try {
            return operation.call();
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            leave();
        }
    }

    /**
     * Works both inside and outside a context. At the outermost level it opens a source stack
     * whose source and target are the same object at the simulator's current tick; otherwise it
     * nests like execute.
     */
    public <R> R executeDynamic(final UPObject targetObject, final boolean readOnly, final ReturningCallable0Args<R> operation) {
        enterDynamic(targetObject, readOnly);
        try {
            return operation.call();
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            leaveDynamic();
        }
    }

    public <R> R executeDynamic(final UPObject targetObject, final boolean readOnly, final ReturningCallable1Args<R, UPObject> operation) {
        enterDynamic(targetObject, readOnly);
        try {
            return operation.call(targetObject);
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            leaveDynamic();
        }
    }

    public <R, A extends UPAspect> R executeDynamic(final A targetAspect, final boolean readOnly, final ReturningCallable1Args<R, A> operation) {
        enterDynamic(targetAspect.object, readOnly);
        try {
            return operation.call(targetAspect);
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            leaveDynamic();
        }
    }

    public <A extends UPAspect, R> R execute(final A targetAspect, final boolean readOnly, final ReturningCallable1Args<R, A> operation) {
        enter(targetAspect.object, readOnly);
        try {
            return operation.call(targetAspect);
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            leave();
        }
    }

    /**
     * Pushes a new entry for the object already on top, carrying the given key set. Code inside
     * sees those permissions, and the previous ones return when leave pops the entry.
     */
    public <R> R executeWithPermissions(final PermissionKeySet permissionKeySet, final ReturningCallable0Args<R> operation) {
        enterForPermissions(permissionKeySet);
        try {
            return operation.call();
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            //It's acceptable to call leave() because enterForPermissions ensure that we're already in a context
            leave();
        }

    }

    public void executeWithPermissions(final PermissionKeySet permissionKeySet, final Callable0Args operation) {
        enterForPermissions(permissionKeySet);
        try {
            operation.call();
        } catch (Throwable ex) {
            onException(ex);
            throw ex;
        } finally {
            //It's acceptable to call leave() because enterForPermissions ensure that we're already in a context
            leave();
        }
    }

    /**
     * Unlike enter, this always pushes a fresh entry even though the object is unchanged, because
     * the key set lives on the entry; tick and read-only flag are copied from the current top.
     * Example: at depth 1 with target T this gives depth 2 with two entries for T, and the next
     * leave pops only the permission entry.
     */
    public void enterForPermissions(final PermissionKeySet permissionKeySet) {
        Dev.checkNotNull(permissionKeySet);
        if (!isInContext()) {
            throw new IllegalStateException("Can't enter the with permissions without a source-context");
        }

        final UPObject object = currentContextData.object;
        createCurrentContextData(object, currentContextData.tick, currentContextData.readOnly, permissionKeySet);
        object.updateIndexFloor();
        depth++;
        checkHighDepth();

        log.trace(MARKER_Context, "(Enter Perm  ) depth={}, trgt={}", depth, object.getUid());
    }

    /**
     * The returned entry is pooled: after the matching leave it is cleared and may be reused for
     * another object, so callers should not keep it.
     */
    public ContextData getCurrentContextData() {
        return currentContextData;
    }

    public PermissionKeySet getDefaultKeySet() {
        return defaultKeySet;
    }

    public void setDefaultKeySet(final PermissionKeySet defaultKeySet) {
        this.defaultKeySet = defaultKeySet;
    }

    public void clearDefaultKeySet() {
        this.defaultKeySet = null;
    }

    /**
     * Exceptions of type UserErrorException pass through without logging. Any other is logged with
     * the current stack and handed to the top entry's object. This needs currentContextData to be
     * non-null, which holds in the execute wrappers because their catch runs before leave.
     */
    private void onException(final Throwable ex) {
        if (ex instanceof UserErrorException) return;

        log.error("Error in context " + this, ex);
        currentContextData.object.processThrowable(ex);
    }


    /**
     * Reference overloads resolve source and target through the simulator and then delegate to the
     * object forms; resolution happens before anything is entered.
     */
    public void executeInSource(final UPObjectReference sourceObject, final UPObjectReference targetObject, final int currentTick, final boolean readOnly, final Callable1Args<UPObject> operation) {
        executeInSource(sourceObject.getObject(simulator), targetObject.getObject(simulator), currentTick, readOnly, operation);
    }

    public void executeInSource(final UPObjectReference sourceObject, final UPObjectReference targetObject, final int currentTick, final boolean readOnly, final Callable0Args operation) {
        executeInSource(sourceObject.getObject(simulator), targetObject.getObject(simulator), currentTick, readOnly, operation);
    }

    public <A extends UPAspect> void executeInSource(final UPObjectReference sourceObject, final UPAspectReference<A> targetAspect, final int currentTick, final boolean readOnly, final Callable1Args<A> operation) {
        executeInSource(sourceObject.getObject(simulator), targetAspect.getAspect(simulator), currentTick, readOnly, operation);
    }

    public <R> R executeInSource(final UPObjectReference sourceObject, final UPObjectReference targetObject, final int currentTick, final boolean readOnly, final ReturningCallable1Args<R, UPObject> operation) {
        return executeInSource(sourceObject.getObject(simulator), targetObject.getObject(simulator), currentTick, readOnly, operation);
    }

    public <R> R executeInSource(final UPObjectReference sourceObject, final UPObjectReference targetObject, final int currentTick, final boolean readOnly, final ReturningCallable0Args<R> operation) {
        return executeInSource(sourceObject.getObject(simulator), targetObject.getObject(simulator), currentTick, readOnly, operation);
    }

    public <A extends UPAspect, R> R executeInSource(final UPObjectReference sourceObject, final UPAspectReference<A> targetAspect, final int currentTick, final boolean readOnly, final ReturningCallable1Args<R, A> operation) {
        return executeInSource(sourceObject.getObject(simulator), targetAspect.getAspect(simulator), currentTick, readOnly, operation);
    }

    /**
     * Overloads without a readOnly flag inherit it from the top entry, so they need an active
     * context: outside one currentContextData is null and reading it throws a
     * NullPointerException.
     */
    public void execute(final UPObject targetObject, final Callable0Args operation) {
        execute(targetObject, currentContextData.readOnly, operation);
    }

    /**
     * Hands the unresolved reference to the overload with an explicit flag, which resolves it.
     */
    public void execute(final UPObjectReference targetObject, final Callable0Args operation) {
        execute(targetObject, currentContextData.readOnly, operation);
    }

    public void execute(final UPObjectReference targetObject, final boolean readOnly, final Callable0Args operation) {
        execute(targetObject.getObject(simulator), readOnly, operation);
    }

    public void execute(final UPObject targetObject, final Callable1Args<UPObject> operation) {
        execute(targetObject, currentContextData.readOnly, operation);
    }

    public void execute(final UPObjectReference targetObject, final Callable1Args<UPObject> operation) {
        execute(targetObject, currentContextData.readOnly, operation);
    }

    public void execute(final UPObjectReference targetObject, final boolean readOnly, final Callable1Args<UPObject> operation) {
        execute(targetObject.getObject(simulator), readOnly, operation);
    }

    public <A extends UPAspect> void execute(final A targetAspect, final Callable1Args<A> operation) {
        execute(targetAspect, currentContextData.readOnly, operation);
    }

    public <A extends UPAspect> void execute(final UPAspectReference<A> targetObject, final Callable1Args<A> operation) {
        execute(targetObject, currentContextData.readOnly, operation);
    }

    public <A extends UPAspect> void execute(final UPAspectReference<A> targetObject, final boolean readOnly, final Callable1Args<A> operation) {
        execute(targetObject.getAspect(simulator), readOnly, operation);
    }

    public <R> R execute(final UPObject targetObject, final ReturningCallable0Args<R> operation) {
        return execute(targetObject, currentContextData.readOnly, operation);
    }

    public <R> R execute(final UPObjectReference targetObject, final ReturningCallable0Args<R> operation) {
        return execute(targetObject, currentContextData.readOnly, operation);
    }

    public <R> R execute(final UPObjectReference targetObject, final boolean readOnly, final ReturningCallable0Args<R> operation) {
        return execute(targetObject.getObject(simulator), readOnly, operation);
    }

    public <R> R execute(final UPObject targetObject, final ReturningCallable1Args<R, UPObject> operation) {
        return execute(targetObject, currentContextData.readOnly, operation);
    }

    public <R> R execute(final UPObjectReference targetObject, final ReturningCallable1Args<R, UPObject> operation) {
        return execute(targetObject, currentContextData.readOnly, operation);
    }

    public <R> R execute(final UPObjectReference targetObject, final boolean readOnly, final ReturningCallable1Args<R, UPObject> operation) {
        return execute(targetObject.getObject(simulator), readOnly, operation);
    }

    public <A extends UPAspect, R> R execute(final A targetAspect, final ReturningCallable1Args<R, A> operation) {
        return execute(targetAspect, currentContextData.readOnly, operation);
    }

    public <A extends UPAspect, R> R execute(final UPAspectReference<A> targetObject, final ReturningCallable1Args<R, A> operation) {
        return execute(targetObject, currentContextData.readOnly, operation);
    }

    public <A extends UPAspect, R> R execute(final UPAspectReference<A> targetObject, final boolean readOnly, final ReturningCallable1Args<R, A> operation) {
        return execute(targetObject.getAspect(simulator), readOnly, operation);
    }


    /**
     * Reads the top entry, so it is only valid inside a context.
     */
    public boolean isReadOnly() {
        return currentContextData.readOnly;
    }

    /**
     * Uses the tick of the nearest entry for the target when the target is on the stack, otherwise
     * the simulator's current tick; unlike getTick(), this also works outside any context.
     */
    public int getTick(UPObject target) {
        if (isInContext(target)) {
            ContextData contextData = getContextData(target);
            return contextData.tick;
        }
        return simulator.getCurrentTick();
    }

    /**
     * True only at the bottom level with no re-entry pending. Example: after enterSource(S, T)
     * depth is 1 and T.internalDepth is 0, so this is true. enter(T) raises internalDepth to 1 and
     * makes it false until leave lowers it again, and enter(U) makes depth 2 and false.
     */
    public boolean isSource() {
        if (depth == 0)
            return false;
        return depth == 1 && currentContextData.internalDepth == 0;
    }

    public boolean isInContext() {
        return depth > 0;
    }

    /**
     * Searches from the top entry down through parentContext by reference identity, so an object
     * counts at any level, including the source entry.
     */
    public boolean isInContext(UPObject object) {
        if (!isInContext())
            return false;
        ContextData contextData = currentContextData;
        while (true) {
            if (contextData.object == object)
                return true;
            if (contextData.parentContext == null)
                return false;
            contextData = contextData.parentContext;
        }

    }

    public int getTick() {
        return currentContextData.tick;
    }

    /**
     * Opens a source stack or nests depending on isInContext. leaveDynamic must undo it so that
     * the matching exit is chosen the same way.
     */
    public void enterDynamic(final UPObject target, final boolean readOnly) {
        if (isInContext()) {
            enter(target, readOnly);
        } else {
            enterSource(target, target, simulator.getCurrentTick(), readOnly);
        }
    }

    /**
     * Checks where the stack stands: at the bottom level with no re-entry pending it closes the
     * source stack, otherwise it pops one nested level.
     */
    public void leaveDynamic() {
        if (isSource()) {
            leaveSource();
        } else {
            leave();
        }
    }

    /**
     * Opens with no explicit key set, so permission lookups fall back to PermissionKeySet.EMPTY
     * unless a later entry sets one.
     */
    public void enterSource(final UPObject source, final UPObject target, final int tick, final boolean readOnly) {
        enterSource(source, target, tick, readOnly, null);
    }

    /**
     * Requires depth 0 and no leftover entries.
     */
    public void enterSource(final UPObject source, final UPObject target, final int tick, final boolean readOnly, final PermissionKeySet permissionKeySet) {
        Dev.checkNotNull(source, "Source is null");
        Dev.checkNotNull(target, "Target is null");
        if (isInContext()) {
            throw new IllegalArgumentException("Can't enter a source-context when already in a context: " + currentContextData + " at depth " + depth);
        }
        // Leftover entries would happen if a stack was never closed; a new entry would then link
        // onto them as its parent.
        if (sourceContextData != null || currentContextData != null) {
            throw new IllegalStateException("Wrong depth: " + depth + " at stack " + currentContextData + " - " + sourceContextData + " depth " + depth);
        }

        // The source entry takes the key set and becomes the parent of any target entry, so the
        // target inherits its permissions through getPermissionKeySet.
        sourceContextData = createCurrentContextData(source, tick, readOnly, permissionKeySet);
        // A distinct target gets its own context data on top of the source's
        if (source != target) {
            currentContextData = createCurrentContextData(target, tick, readOnly, null);
        }
        // Called for the target only, never for a distinct source.
        target.updateIndexFloor();
        // One level even when two entries were pushed; leaveSource frees both.
        depth = 1;

        log.trace(MARKER_Context, "(Enter source) depth=1, src={}, trgt={}", source.getUid(), target.getUid());
    }

    /**
     * Only allowed at the bottom level with internalDepth 0, so every nested enter must have been
     * left first.
     */
    public void leaveSource() {
        if (!isInContext()) {
            throw new IllegalStateException("Can't leave the source-context, when not in context");
        } else if (!isSource()) {
            throw new IllegalStateException("Can't leave the source-context from this point in the context stack: " + currentContextData.toString());
        }

        // Uids are read before freeing, because freeing clears the entries' object fields.
        final String sourceUid = sourceContextData.object.uid;
        final String targetUid = currentContextData.object.uid;
        // A distinct target means two entries go back to the pool. When the source equals the
        // target they are one entry, which must be freed only once.
        if (sourceContextData != currentContextData) {
            contextDataPool.free(currentContextData);
        }
        contextDataPool.free(sourceContextData);
        // Resets depth and the high-depth flag and drops both references.
        clear();

        log.trace(MARKER_Context, "(Leave source) depth=0, src={}, trgt={}", sourceUid, targetUid);
    }

    /**
     * Refuses the bottom level, which only leaveSource may close. A pending re-entry is undone
     * first by lowering internalDepth; otherwise the top entry is popped, returned to the pool and
     * depth drops by one.
     */
    public void leave() {
        if (!isInContext()) {
            throw new IllegalStateException("Can't leave the context, because there's no context");
        }
        if (isSource()) {
            throw new IllegalStateException("Can't leave the source-context with leave() (called by try-with-resources) - call leaveSource()");
        }

        if (currentContextData.internalDepth > 0) {
            currentContextData.internalDepth--;

            log.trace(MARKER_Context, "(Leave       ) internal depth={}, trgt={}", currentContextData.internalDepth, currentContextData.object.getUid());
        } else {
            // The parent link is read before freeing, because the reset run on free sets
            // parentContext to null.
            ContextData contextToRecycle = currentContextData;
            final String uid = currentContextData.object.getUid();
            currentContextData = currentContextData.parentContext;
            contextDataPool.free(contextToRecycle);

            depth--;
            Dev.check(depth >= 0);
            if (depth == 0) {
                reportedHighDepth = false;
            }

            log.trace(MARKER_Context, "(Leave       ) depth={}, trgt={}", depth, uid);
        }
    }

    /**
     * Inherits the read-only flag from the top entry; the context check comes first because that
     * read needs a top entry.
     */
    public UPObject enter(UPObject object) {
        if (!isInContext()) {
            throw new IllegalStateException("Can't enter the context without a source-context");
        }
        return enter(object, currentContextData.readOnly);
    }

    public UPObject enter(UPObject object, boolean readOnly) {
        return enter(object, readOnly, null);
    }

    public UPObject enter(final UPObject object, final boolean readOnly, final PermissionKeySet permissionKeySet) {
        Dev.checkNotNull(object);
        if (!isInContext()) {
            throw new IllegalStateException("Can't enter the context without a source-context");
        }

        // A read-only level may only open read-only levels; a writable level may open either kind.
        if (!readOnly && currentContextData.readOnly) {
            throw new IllegalStateException("Can't enter write-context from readonly context");
        }

        // Re-entering the top object pushes nothing and keeps the top entry's tick, flag and key
        // set. The readOnly and permissionKeySet arguments are ignored in this case.
        if (object == currentContextData.object) {
            currentContextData.internalDepth++;

            log.trace(MARKER_Context, "(Enter       ) internal depth={}, trgt={}", currentContextData.internalDepth, object.getUid());
        } else {
            // The new level takes the tick of the level below rather than the simulator's tick.
            createCurrentContextData(object, calculateTick(), readOnly, permissionKeySet);
            object.updateIndexFloor();
            depth++;

            checkHighDepth();

            log.trace(MARKER_Context, "(Enter       ) depth={}, trgt={}", depth, object.getUid());
        }
        return object;
    }

    /**
     * Reports once when depth reaches 100 or more, with a LongContextStackException supplying the
     * stack trace. The flag stops deeper levels from repeating the report until the stack is
     * closed.
     */
    private void checkHighDepth() {
        if (depth >= 100 && !reportedHighDepth) {
            Log.error("Overly long context-stack detected with depth=" + depth, new LongContextStackException());
            reportedHighDepth = true;
        }
    }

    public <A extends UPAspect> A enter(UPAspectReference<A> aspectReference) {
        if (!isInContext()) {
            throw new IllegalStateException("Can't enter the context without a source-context");
        }
        return enter(aspectReference, currentContextData.readOnly);
    }

    /**
     * Resolves the reference, enters the aspect's owning object and returns the aspect itself.
     */
    public <A extends UPAspect> A enter(UPAspectReference<A> aspectReference, boolean readOnly) {
        A aspect = aspectReference.getAspect(simulator);
        enter(aspect.object, readOnly);
        return aspect;
    }

    public <A extends UPAspect> A enter(final UPAspectReference<A> aspectReference, final boolean readOnly, final PermissionKeySet permissionKeySet) {
        A aspect = aspectReference.getAspect(simulator);
        enter(aspect.object, readOnly, permissionKeySet);
        return aspect;
    }

    public UPObject enter(final UPObjectReference target) {
        if (!isInContext()) {
            throw new IllegalStateException("Can't enter the context without a source-context");
        }
        return enter(target, currentContextData.readOnly);
    }

    public UPObject enter(final UPObjectReference target, final boolean readOnly) {
        // The reference is resolved before any entry is pushed.
        UPObject object = TypeAccessHelper.getObject(target, simulator, true);
        enter(object, readOnly);
        return object;
    }

    public UPObject enter(final UPObjectReference target, final boolean readOnly, final PermissionKeySet permissionKeySet) {
        UPObject object = TypeAccessHelper.getObject(target, simulator, true);
        enter(object, readOnly, permissionKeySet);
        return object;
    }

    /**
     * Takes an entry from the pool, links it above the current top and makes it the new top. Depth
     * is left to the caller, because enterSource counts two entries as one level.
     */
    private ContextData createCurrentContextData(final UPObject object, final int tick, final boolean readOnly, final PermissionKeySet permissionKeySet) {
        ContextData data = contextDataPool.obtain();
        data.tick = tick;
        data.object = object;
        data.readOnly = readOnly;
        data.parentContext = currentContextData;
        data.currentPermissionKeySet = permissionKeySet;
        currentContextData = data;
        return data;
    }

    /**
     * Every nested level reuses the tick of the level below, so a whole stack runs at the tick
     * given to enterSource.
     */
    private int calculateTick() {
        return currentContextData.tick;
    }

    /**
     * Prints the whole stack from bottom to top; only valid inside a context, since it reads the
     * top entry.
     */
    @Override
    public String toString() {
        return currentContextData.toString();
    }

    /**
     * Like isInContext(object), but returns the nearest matching entry and throws
     * ContextAccessException when the object is on no level.
     */
    public ContextData getContextData(final UPObject object) {
        if (!isInContext()) {
            throw new IllegalStateException("Can't obtain context-data, because there is no context");
        }

        ContextData contextData = currentContextData;
        while (true) {
            if (contextData.object == object) {
                return contextData;
            }
            if (contextData.parentContext == null) {
                throw new ContextAccessException("Unable to get context-data for object " + object + " in context " + currentContextData);
            }
            contextData = contextData.parentContext;
        }
    }

    /**
     * Bottom entry of the open stack, or null outside a context.
     */
    public ContextData getSourceContext() {
        return sourceContextData;
    }
}
