package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.callable.Callable;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.common.shared.callable.Callable3Args;
import com.elvovel.common.shared.callable.ReturningCallable0Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.AccessDeniedException;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.Permission;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.constructs.ObjectConstruct;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.relativeReferences.RelativeReferenceUrl;
import com.elvovel.networking.framework.systems.events.SystemEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Base of every aspect. It holds the fields, links, event handlers, caches and requirements that
 * an aspect registers. It also tracks the tick floor of the field history and offers helpers for
 * events, subscriptions, links and permissions that work against the owning object's context.
 */
abstract class UPAspectBase<T extends UPAspect<T>> extends AspectAccessorBase implements AutoCloseable{
	
	private boolean initialized = false;
	private final List<Field> fields = new ArrayList<>();
	/**
	 * Read-only view backed by the live list, so later registrations show through it. The same
	 * applies to the other _view lists.
	 */
	final List<Field> fields_view = Collections.unmodifiableList(fields);
	private final List<Link> links = new ArrayList<>();
	final List<Link> links_view = Collections.unmodifiableList(links);
	private final List<EventHandler> eventHandlers = new ArrayList<>();
	final List<EventHandler> eventHandlers_view = Collections.unmodifiableList(eventHandlers);
	private final List<ClearableCache> caches = new ArrayList<>();
	final List<ClearableCache> caches_view = Collections.unmodifiableList(caches);
	/**
	 * Unlike the other lists, this one has no read-only view. getEventRedirects returns the list
	 * itself.
	 */
	private final ArrayList<EventRedirect> eventRedirects = new ArrayList<>();
	private final List<ParentLink> parentLinks = new ArrayList<>();
	final List<ParentLink> parentLinks_view = Collections.unmodifiableList(parentLinks);
	private final List<ChildLink> childLinks = new ArrayList<>();
	final List<ChildLink> childLinks_view = Collections.unmodifiableList(childLinks);
	private final List<AspectRequirement> requirements = new ArrayList<>();
	final List<AspectRequirement> requirements_view = Collections.unmodifiableList(requirements);
	private final List<GraphicComponentDefinition> graphicComponentDefinitions = new ArrayList<>();
	final List<GraphicComponentDefinition> graphicComponentDefinitions_view = Collections.unmodifiableList(graphicComponentDefinitions);
	/**
	 * Number of times clear() has run on this instance. It is never reset.
	 */
	private int numClears = 0;
	private UPAspectReference<T> reference = null;
	private String code = null;
	/**
	 * Filled by finishInitialization and indexed like the fields list.
	 */
	Class[] fieldTypes;
	private GameAspectDelegate<T> gameAspectDelegate;
	private AspectMetaClass<T> metaClass;

	UPObject object;
	/**
	 * Lowest tick still held in the field stores. It is set to 0 by clear, incremented by
	 * incrementIndexFloor and only raised by updateIndexFloor.
	 */
	int tickFloor;
	
	UPAspectBase(Simulator simulator){
		super(simulator);
	}

	
	/**
	 * Resets this instance for reuse. onClear runs first, while object, references and field
	 * values are still in place. The registration lists, fieldTypes, code and metaClass are kept;
	 * only values and references are reset.
	 */
	void clear(){
		onClear();
		// The counter grows on every clear. A holder that saved getNumClears() can detect that
		// this instance has since been recycled.
		numClears++;
		initialized = false;
		tickFloor = 0;
		object = null;
		reference = null;
		gameAspectDelegate = null;
		for (Field field: fields){
			field.clear();
		}
		for (Link link: links){
			link.clearReference();
		}
		for (EventHandler eventHandler: eventHandlers){
			eventHandler.clearReference();
		}
		for (AspectRequirement requirement: requirements){
			requirement.clearReference();
		}
		for (GraphicComponentDefinition definition: graphicComponentDefinitions){
			definition.clear();
		}
		// Caches are cleared last, after the fields they may derive from have been reset.
		clearCaches();
	}
	
	void initialize(UPObject object){
		this.object = object;
	}

	abstract protected void onClear();
	
	public int getNumClears(){
		return numClears;
	}
	
	void initializeGraphicComponents(){
		for (GraphicComponentDefinition graphicComponentDefinition: graphicComponentDefinitions){
			graphicComponentDefinition.initializeComponent();
		}
	}
	
	/**
	 * Returns the field's position in the fields list. That index is the field's identity in
	 * fieldTypes, getTickFloorData and the incrementIndexFloor map. Registering is only allowed
	 * before finishInitialization.
	 */
	int register(Field field){
		Dev.check(!initialized);
		int index = fields.size();
		fields.add(field);
		return index;
	}

	/**
	 * Every link goes into links. ChildLink is tested first, so a link that is both a ChildLink
	 * and a ParentLink lands only in childLinks.
	 */
	int register(Link link){
		Dev.check(!initialized);
		int index = links.size();
		links.add(link);
		if (link instanceof ChildLink){
			childLinks.add((ChildLink) link);
		}else if (link instanceof ParentLink){
			parentLinks.add((ParentLink)link);
		}
		return index;
	}

	int register(EventHandler eventHandler){
		Dev.check(!initialized);
		int index = eventHandlers.size();
		eventHandlers.add(eventHandler);
		return index;
	}
	
	int register(ClearableCache cache){
		Dev.check(!initialized);
		int index = caches.size();
		caches.add(cache);
		return index;
	}

	int register(EventRedirect redirect){
		Dev.check(!initialized);
		int index = eventRedirects.size();
		eventRedirects.add(redirect);
		return index;
	}
	
	public ArrayList<EventRedirect> getEventRedirects() {
		return eventRedirects;
	}


	/**
	 * Requirements and graphic component definitions are kept without an index, unlike the other
	 * registrations.
	 */
	void register(AspectRequirement<?> requirement){
		Dev.check(!initialized);
		requirements.add(requirement);
	}
	
	void register(GraphicComponentDefinition graphicComponent){
		Dev.check(!initialized);
		graphicComponentDefinitions.add(graphicComponent);
	}
	
	/**
	 * Closes registration; any later register call fails its Dev check. fieldTypes is a snapshot
	 * taken here, so it stays in step with fields only if no field is added afterwards.
	 */
	void finishInitialization(){
		initialized = true;

		fieldTypes = new Class[fields.size()];
		for (int i=0; i<fieldTypes.length; i++){
			fieldTypes[i] = fields.get(i).getFieldClass();
		}
	}

	protected void clearCaches() {
		for (int i=0; i<caches.size(); i++){
			caches.get(i).clear();
		}
	}

	//returns false if nothing changed
	boolean restoreTo(int tick){
		// Rolls every field store back so that only entries before `tick` remain. For example,
		// restoreTo(10) calls revertTo(9) on each store. The result is true when at least one
		// store changed, and always false in single-value-store mode.
		boolean changedAny = false;

		if (!FrameworkSettings.useSingleValueStore()) {
			for (int i=0; i<fields.size(); i++){
				Field field = fields.get(i);
				SingleValueStore<?> valueStore = field.getSingleValueStore(false);
				if (valueStore != null) {
					boolean changed = valueStore.revertTo(tick - 1);
					if (changed) {
						// onChange fires only for the fields whose store actually changed, not for
						// every field.
						field.onChange();
					}
					// The OR keeps going through all fields. Stopping at the first change would
					// leave later fields unreverted.
					changedAny |= changed;
				}
			}
			// After a revert the floor is pulled up to the simulator's floor. updateIndexFloor
			// ignores a value that is not higher than the current tickFloor.
			updateIndexFloor(simulator.getTickFloor());
		}

		// Caches are cleared in both modes, even when nothing changed, so derived values are
		// recomputed against the restored fields.
		clearCaches();

		return changedAny;
	}
	
	/**
	 * Raises the floor and passes it to every field store. The floor never moves backwards: a
	 * newFloor equal to or below tickFloor returns without effect. In single-value-store mode only
	 * tickFloor itself is updated.
	 */
	void updateIndexFloor(int newFloor){
		if (tickFloor>=newFloor) return;

		tickFloor = newFloor;
		if (!FrameworkSettings.useSingleValueStore()) {
			for (int i=0; i<fields.size(); i++){
				SingleValueStore<?> valueStore = fields.get(i).getSingleValueStore(false);
				if (valueStore != null){
					valueStore.updateIndexFloor(newFloor, false);
				}
			}
		}
	}
	
	
	public Simulator getSimulator(){
		return simulator;
	}
	
	/**
	 * Valid aspects only. The reference is created once and reused until clear() drops it.
	 */
	public final UPAspectReference<T> getReference(){
		Dev.check(isValid(), "Cannot get reference for invalid aspect");
		if (reference==null){
			reference = new UPAspectReference<>((T)this);
		}
		return reference;
	}


	/**
	 * Field values at tickFloor, in registration order, so position i belongs to field index i.
	 */
	SerializedDataList getTickFloorData(){
		Object[] fieldData = new Object[fields.size()];
		for (int i=0; i<fields.size(); i++){
			fieldData[i] = fields.get(i).getRaw(tickFloor);
		}
		return SerializerFactory.createSerializedDataList(fieldData);
	}

	
	/**
	 * Advances the stored history by one tick. With the single value store it only moves tickFloor
	 * and returns an empty list. Otherwise it returns a one-element list holding a map from field
	 * index to the value that a store reported for this step. The TreeMap keeps those entries in
	 * field-registration order, and the map stays null when no store reported an entry.
	 */
	SerializedDataList incrementIndexFloor(){
		if (FrameworkSettings.useSingleValueStore()) {
			tickFloor += 1;
			return SerializerFactory.EMPTY_DATA_LIST;
		} else {
			Map<Integer, Object> map = null;
			for (int i = 0; i < fields.size(); i++) {
				SingleValueStore<?> valueStore = fields.get(i).getSingleValueStore(false);
				if (valueStore != null) {
					// This query runs before incrementIndexFloor, so it describes the store before
					// the step. Swapping the two calls would ask about the store after it has
					// already moved.
					boolean storeValue = valueStore.incrementIndexFloorReturnsEntry(false);
					Object value = valueStore.incrementIndexFloor(false);
					if (storeValue) {
						if (map == null) {
							map = new TreeMap<>();
						}

						// The key is the field's registration index, the same index that
						// register(Field) returned and that fieldTypes uses.
						map.put(i, value);
					}
				}
			}
			// tickFloor moves only after every store has been stepped. In both branches it rises
			// by exactly one per call.
			tickFloor += 1;
			return SerializerFactory.createSerializedDataList(SerializerFactory.createSerializedDataMap(map));
		}
	}

	
	public final UPObject getObject(){
		return object;
	}
	
	public final UPObjectReference getObjectReference(){
		return object.getReference();
	}

	/**
	 * Serialized from the runtime class and cached. Because it depends only on the class, clear()
	 * keeps it.
	 */
	public final String getCode(){
		if (code==null){
			code = (String)SerializerFactory.serialize(getClass());
		}
		return code;
	}

	public final String getUid(){
		return object.getUid();
	}
	
	/**
	 * An invalid aspect counts as destroyed. The short-circuit keeps object from being
	 * dereferenced when it is null.
	 */
	public boolean isDestroyed(){
		return !isValid() || object.isDestroyed() || object.isMarkedForDestruction();
	}
	
	/**
	 * False while no object is attached. Otherwise it asks the object about the simulator's
	 * current tick.
	 */
	public boolean isSimulating(){
		return object!=null && object.isSimulating(simulator.getCurrentTick());
	}
	
	public boolean isPresent(){
		return object!=null && object.isPresent(simulator.getCurrentTick());
	}
	
	public boolean isNotPresent(){
		return !isPresent();
	}
	
	@Override
	public String toString(){
		// Handles a cleared or not-yet-initialized aspect without touching object.
		if (object==null){
			return "[uninitialized, "+getCode()+"]";
		}
		return "["+object.getUid()+", "+getCode()+"] @ tick " + simulator.getUniverseTick();
	}
	
	/**
	 * False after clear(), because object is null.
	 */
	public boolean isValid() {
		return object != null && object.isValid();
	}


	/**
	 * Requires a non-null object; a cleared aspect throws NullPointerException here. It reads the
	 * code field directly, which stays null until getCode() has been called.
	 */
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + object.hashCode();
		result = prime * result + (code==null ? 0 : code.hashCode());
		return result;
	}
	
	/**
	 * Two aspects are considered equal, iff they are of the same type and represent the same aspect on the same object (based on the UID)
	 */
	@Override
	public boolean equals(Object obj){
		// Compares the runtime class, the owning object and the cached code field, not getCode().
		// The object must be non-null.
		if (this==obj)
			return true;
		if (obj==null)
			return false;
		if (getClass()!=obj.getClass())
			return false;
		UPAspectBase other = (UPAspectBase) obj;
		if (!object.equals(other.object))
			return false;
		if (code==null){
			if (other.code!=null)
				return false;
		} else if (!code.equals(other.code))
			return false;
		return true;
	}
	
	/**
	 * The object's own tick in the current context, which the universe-tick helpers below
	 * translate.
	 */
	int getLocalTick(){
		return simulator.getContext().getTick(object);
	}
	
	int getCreatedLocalTick(){
		return object.createdTick;
	}
	
	public long getCreatedUniverseTick(){
		return simulator.getUniverseTick(getCreatedLocalTick());
	}
	
	public long getUniverseTick(){
		return simulator.getUniverseTick(getLocalTick());
	}
	
	
	/**
	 * Resolved relative to this aspect's reference, so the aspect must be valid.
	 */
	protected <A extends UPAspect> UPAspectReference<A> getAspect(Class<A> aspectClass){
		return getAspect(getReference(), aspectClass);
	}
	
	protected <A extends UPAspect> A getAspectDirect(Class<A> aspectClass){
		return getObject().getAspect(aspectClass);
	}
	
	protected <A extends UPAspect> A getAspect(AspectRequirement<A> requirement){
		return requirement.getTarget().getAspect(simulator);
	}
	
	/**
	 * Returns the first match in the object's list, or null if there is none.
	 */
	protected <A extends UPAspect> A getAspectForSuperclassDirect(Class<A> aspectClass){
		List<A> list = object.getAspectsForSuperclass(aspectClass);
		if (list.isEmpty()){
			return null;
		}
		return list.get(0);
	}

	@Deprecated
	protected <A extends UPAspect> UPAspectReference<A> getAspectForSuperclass(Class<A> aspectClass){
		return getAspectForSuperclass(getReference(), aspectClass);
	}
	
	/**
	 * Fires a game-event. See {@link UPObject#fireEvent(NetworkEventType0Args)} for more details.
	 */
	protected void fireEvent(NetworkEventType0Args eventType){
		doFireEvent(getObjectReference(), eventType);
	}
	
	/**
	 * Fires a game-event. See {@link UPObject#fireEvent(NetworkEventType1Args, Object)} for more details.
	 */
	protected <A1> void fireEvent(NetworkEventType1Args<A1> eventType, A1 arg1){
		doFireEvent(getObjectReference(), eventType, arg1);
	}
	
	/**
	 * Fires a game-event. See {@link UPObject#fireEvent(NetworkEventType2Args, Object, Object)} for more details.
	 */
	protected <A1, A2> void fireEvent(NetworkEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2){
		doFireEvent(getObjectReference(), eventType, arg1, arg2);
	}
	
	/**
	 * Fires a game-event. See {@link UPObject#fireEvent(NetworkEventType3Args, Object, Object, Object)} for more details.
	 */
	protected <A1, A2, A3> void fireEvent(NetworkEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3){
		doFireEvent(getObjectReference(), eventType, arg1, arg2, arg3);
	}
	
	/**
	 * Fires a game-event. See {@link UPObject#fireEvent(InternalEventType0Args)} for more details.
	 */
	protected void fireEvent(InternalEventType0Args eventType){
		doFireEvent(getObjectReference(), eventType);
	}
	
	/**
	 * Fires a game-event. See {@link UPObject#fireEvent(InternalEventType1Args, Object)} for more details.
	 */
	protected <A1> void fireEvent(InternalEventType1Args<A1> eventType, A1 arg1){
		doFireEvent(getObjectReference(), eventType, arg1);
	}
	
	/**
	 * Fires a game-event. See {@link UPObject#fireEvent(InternalEventType2Args, Object, Object)} for more details.
	 */
	protected <A1, A2> void fireEvent(InternalEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2){
		doFireEvent(getObjectReference(), eventType, arg1, arg2);
	}
	
	/**
	 * Fires a game-event. See {@link UPObject#fireEvent(InternalEventType3Args, Object, Object, Object)} for more details.
	 */
	protected <A1, A2, A3> void fireEvent(InternalEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3){
		doFireEvent(getObjectReference(), eventType, arg1, arg2, arg3);
	}
	
	/**
	 * Fires a game-event. See {@link UPObject#fireEvent(ReadonlyEventType0Args)} for more details.
	 */
	protected void fireEvent(ReadonlyEventType0Args eventType){
		doFireEvent(getObjectReference(), eventType);
	}
	
	/**
	 * Fires a game-event. See {@link UPObject#fireEvent(ReadonlyEventType1Args, Object)} for more details.
	 */
	protected <A1> void fireEvent(ReadonlyEventType1Args<A1> eventType, A1 arg1){
		doFireEvent(getObjectReference(), eventType, arg1);
	}
	
	/**
	 * Fires a game-event. See {@link UPObject#fireEvent(ReadonlyEventType2Args, Object, Object)} for more details.
	 */
	protected <A1, A2> void fireEvent(ReadonlyEventType2Args<A1, A2> eventType, A1 arg1, A2 arg2){
		doFireEvent(getObjectReference(), eventType, arg1, arg2);
	}
	
	/**
	 * Fires a game-event. See {@link UPObject#fireEvent(ReadonlyEventType3Args, Object, Object, Object)} for more details.
	 */
	protected <A1, A2, A3> void fireEvent(ReadonlyEventType3Args<A1, A2, A3> eventType, A1 arg1, A2 arg2, A3 arg3){
		doFireEvent(getObjectReference(), eventType, arg1, arg2, arg3);
	}
	
	/**
	 * Fires a system-event. See {@link UPObject#fireSystemEvent(SystemEvent)} for more details.
	 */
	protected <E extends SystemEvent<E>> void fireSystemEvent(E event){
		// The event is queued at the object's local tick, not the universe tick. Readonly contexts
		// are refused before anything is queued.
		Context context = simulator.getContext();
		if (context.isReadOnly()){
			throw new IllegalStateException("Cannot fire system events in a readonly context");
		}
		simulator.getSystemManager().addEvent(event, getLocalTick());
	}
	
	/**
	 * Causes the currently running event to be cancelled.
	 * Can only be used from inside an event-handler.
	 * The event will be cancelled after the current event-handler function terminates.
	 */
	protected void cancelRunningEvent(){
		// Only sets the flag on this object's context data; the running handler continues to its
		// end.
		Context context = simulator.getContext();
		context.getContextData(object).cancelRunningEvent = true;
	}
	
	/**
	 * Leaves the dynamic-context.
	 * 
	 * Note: This is usually never supposed to be used, except for declaratively starting a function
	 *  in a context that does not otherwise already exist (for example from the UPService or in tests).
	 *  A typical usage of this looks like: 
	 *  <code>
	 *  try (UPObject object = simulator.getObject(X).enterContext()){ 
			//do stuff here
		 } </code>
	 */
	@Override
	public void close(){
		// Leaves the dynamic context that enterContext entered, so a try-with-resources block on
		// an aspect pairs the two calls.
		simulator.getContext().leaveDynamic();
	}
	
	/**
	 * Invoke this when an object was destroyed.
	 * It will firstly mark the object for destruction, which means it may be resurrected by retroactive events.
	 */
	public void destroySelf(DestructionCause cause){
		getObject().getCoreAspect().destroySelf(cause);
	}

	public UPAspectReference<UPPhysicalCoreAspect> getCoreAspectReference(){
		return getCoreAspect().getReference();
	}
	
	public UPPhysicalCoreAspect getCoreAspect(){
		return object.getCoreAspect();
	}

	@SuppressWarnings("unchecked")
	T enterContext(){
		return enterContext((T)this);
	}

	@SuppressWarnings("unchecked")
	T enterReadOnlyContext(){
		return enterReadOnlyContext((T)this);
	}
	
	<A extends UPAspect<A>> A enterContext(A aspect){
		// Enters the context of the given aspect's object, which need not be this aspect's object.
		simulator.getContext().enter(aspect.object);
		return aspect;
	}
	
	<A extends UPAspect<A>> A enterReadOnlyContext(A aspect){
		// Same as enterContext but marks the context readonly. Subscribing, unsubscribing and
		// firing system events then throw.
		simulator.getContext().enter(aspect.object, true);
		return aspect;
	}
	

	/**
	 * Subscribes an event-handler-function to a certain event-type.
	 * The behavior is undefined if an undefined `eventType` is given.
	 * 
	 * @return `true` if the subscription has been added and `false` if that subscription already existed (adding a subscription that exists already has no effect)
	 */
	private boolean doSubscribe(EventType eventType, EventHandler eventHandler){
		// The ownership check runs before the readonly check. A foreign handler therefore fails
		// with IllegalArgumentException even in a readonly context.
		checkFunctionOwner(eventType, eventHandler);
		
		ContextData contextData = simulator.getContext().getContextData(object);
		if (contextData.readOnly){
			throw new IllegalStateException("Cannot subscribe an event-handler in readonly context.");
		}else{
			boolean changed;
			// While the object is initializing its static handlers, only non-dynamic handlers are
			// accepted, and they go to the static table with no tick. At any other time static
			// handlers are rejected and the subscription is recorded at the context's tick.
			if (object.isInitializingStaticEventHandlers()){
				if (eventHandler instanceof DynamicEventHandler){
					throw new IllegalStateException("EventHandler "+eventHandler+" for type "+eventType+" is dynamic and cannot be used for static subscriptions");
				}
				changed = object.eventSubscriptions.subscribeStatic(eventType, eventHandler.getReference());
			}else{
				if (eventHandler instanceof StaticEventHandler){
					throw new IllegalStateException("EventHandler "+eventHandler+" for type "+eventType+" is static and cannot be used for dynamic subscriptions");
				}
				changed = object.eventSubscriptions.subscribe(contextData.tick, eventType, eventHandler.getReference());
				if (changed){
					// Only dynamic subscriptions that actually changed something are reported to
					// the change recorder. Static ones and duplicates are not.
					simulator.getChangeRecorder().onSubscriptionAdded(contextData.tick, eventType, eventHandler.getReference());
				}
			}

			// For a system event the simulator is told the event's ticks on every new
			// subscription, static or dynamic. Duplicates do not trigger this.
			if (changed && eventType instanceof SystemEventType) {
				simulator.notifyObjectWithSystemEventSubscriptions(object, Collections.singleton(((SystemEventType)eventType).ticks));
			}

			return changed;
		}
	}

	/**
	 * Unsubscribes an event-handler-function from a certain event-type.
	 * The behavior is undefined if an undefined `eventType` is given.
	 * 
	 * For this function to take effect, there must be a subscription in place. Otherwise this has no effect.
	 * 
	 * @return `true` if the subscription has been removed and `false` if the subscription didn't exist (removing a non-existing subscription has no effect)
	 */
	private boolean doUnsubscribe(EventType eventType, EventHandler eventHandler){
		checkFunctionOwner(eventType, eventHandler);
		
		// A static handler can never be unsubscribed. This check comes before the readonly check.
		if (eventHandler instanceof StaticEventHandler){
			throw new IllegalStateException("EventHandler "+eventHandler+" for type "+eventType+" is static and cannot be unsubscribed");
		}
		
		ContextData contextData = simulator.getContext().getContextData(object);
		if (contextData.readOnly){
			throw new IllegalStateException("Cannot unsubscribe an event-handler in readonly context.");
		}else{
			// Removal is recorded at the context's tick. Removing a subscription that does not
			// exist returns false and records nothing.
			boolean changed = object.eventSubscriptions.unsubscribe(contextData.tick, eventType, eventHandler.getReference());
			if (changed){
				simulator.getChangeRecorder().onSubscriptionRemoved(contextData.tick, eventType, eventHandler.getReference());
			}
			return changed;
		}

	}
	
	private void checkFunctionOwner(EventType eventType, EventHandler eventHandler) {
		// This is an identity comparison, so a handler from another instance of the same aspect
		// class is rejected.
		if (eventHandler.aspect!=this){
			throw new IllegalArgumentException("Subscription of "+eventHandler+" to the event-type "+eventType+" is not possible because the function is not part of the aspect "+this);
		}
	}
	
	/**
	 * Adds a retroactive subscription.
	 */
	protected boolean subscribe(SystemEventType eventType, DynamicEventHandler0Args eventHandler){
		return doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Removes a retroactive subscription.
	 */
	protected boolean unsubscribe(SystemEventType eventType, DynamicEventHandler0Args eventHandler){
		return doUnsubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a signal or event.
	 * 
	 * Note: The behavior is undefined if a signal is subscribed that is fired to the server by clients (ie. using {@link UPObject#fireSignal(ReadonlyEventType0Args)}).
	 * For such, use {@link #subscribeStatic(ReadonlyEventType0Args, StaticEventHandler0Args)} instead.
	 */
	protected void subscribe(NetworkEventType0Args eventType, DynamicEventHandler0Args eventHandler){
		// These overloads drop the boolean from doSubscribe. Only the SystemEventType variants
		// return it.
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Removes a subscription for a signal or event.
	 */
	protected void unsubscribe(NetworkEventType0Args eventType, DynamicEventHandler0Args eventHandler){
		doUnsubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a signal or event.
	 * 
	 * Note: The behavior is undefined if a signal is subscribed that is fired to the server by clients (ie. using {@link UPObject#fireSignal(ReadonlyEventType1Args, Object)}).
	 * For such, use {@link #subscribeStatic(ReadonlyEventType1Args, StaticEventHandler1Args)} instead.
	 */
	protected <A1> void subscribe(NetworkEventType1Args<A1> eventType, DynamicEventHandler1Args<A1> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Removes a subscription for a signal or event.
	 */
	protected <A1> void unsubscribe(NetworkEventType1Args<A1> eventType, DynamicEventHandler1Args<A1> eventHandler){
		doUnsubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a signal or event.
	 * 
	 * Note: The behavior is undefined if a signal is subscribed that is fired to the server by clients (ie. using {@link UPObject#fireSignal(ReadonlyEventType2Args, Object, Object)}).
	 * For such, use {@link #subscribeStatic(ReadonlyEventType2Args, StaticEventHandler2Args)} instead.
	 */
	protected <A1, A2> void subscribe(NetworkEventType2Args<A1, A2> eventType, DynamicEventHandler2Args<A1, A2> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Removes a subscription for a signal or event.
	 */
	protected <A1, A2> void unsubscribe(NetworkEventType2Args<A1, A2> eventType, DynamicEventHandler2Args<A1, A2> eventHandler){
		doUnsubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a signal or event.
	 * 
	 * Note: The behavior is undefined if a signal is subscribed that is fired to the server by clients (ie. using {@link UPObject#fireSignal(ReadonlyEventType3Args, Object, Object, Object)}).
	 * For such, use {@link #subscribeStatic(ReadonlyEventType3Args, StaticEventHandler3Args)} instead.
	 */
	protected <A1, A2, A3> void subscribe(NetworkEventType3Args<A1, A2, A3> eventType, DynamicEventHandler3Args<A1, A2, A3> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Removes a subscription for a signal or event.
	 */
	protected <A1, A2, A3> void unsubscribe(NetworkEventType3Args<A1, A2, A3> eventType, DynamicEventHandler3Args<A1, A2, A3> eventHandler){
		doUnsubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a signal or event.
	 * 
	 * Note: The behavior is undefined if a signal is subscribed that is fired to the server by clients (ie. using {@link UPObject#fireSignal(ReadonlyEventType0Args)}).
	 * For such, use {@link #subscribeStatic(ReadonlyEventType0Args, StaticEventHandler0Args)} instead.
	 */
	protected void subscribe(InternalEventType0Args eventType, DynamicEventHandler0Args eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Removes a subscription for a signal or event.
	 */
	protected void unsubscribe(InternalEventType0Args eventType, DynamicEventHandler0Args eventHandler){
		doUnsubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a signal or event.
	 * 
	 * Note: The behavior is undefined if a signal is subscribed that is fired to the server by clients (ie. using {@link UPObject#fireSignal(ReadonlyEventType1Args, Object)}).
	 * For such, use {@link #subscribeStatic(ReadonlyEventType1Args, StaticEventHandler1Args)} instead.
	 */
	protected <A1> void subscribe(InternalEventType1Args<A1> eventType, DynamicEventHandler1Args<A1> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Removes a subscription for a signal or event.
	 */
	protected <A1> void unsubscribe(InternalEventType1Args<A1> eventType, DynamicEventHandler1Args<A1> eventHandler){
		doUnsubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a signal or event.
	 * 
	 * Note: The behavior is undefined if a signal is subscribed that is fired to the server by clients (ie. using {@link UPObject#fireSignal(ReadonlyEventType2Args, Object, Object)}).
	 * For such, use {@link #subscribeStatic(ReadonlyEventType2Args, StaticEventHandler2Args)} instead.
	 */
	protected <A1, A2> void subscribe(InternalEventType2Args<A1, A2> eventType, DynamicEventHandler2Args<A1, A2> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Removes a subscription for a signal or event.
	 */
	protected <A1, A2> void unsubscribe(InternalEventType2Args<A1, A2> eventType, DynamicEventHandler2Args<A1, A2> eventHandler){
		doUnsubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a signal or event.
	 * 
	 * Note: The behavior is undefined if a signal is subscribed that is fired to the server by clients (ie. using {@link UPObject#fireSignal(ReadonlyEventType3Args, Object, Object, Object)}).
	 * For such, use {@link #subscribeStatic(ReadonlyEventType3Args, StaticEventHandler3Args)} instead.
	 */
	protected <A1, A2, A3> void subscribe(InternalEventType3Args<A1, A2, A3> eventType, DynamicEventHandler3Args<A1, A2, A3> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Removes a subscription for a signal or event.
	 */
	protected <A1, A2, A3> void unsubscribe(InternalEventType3Args<A1, A2, A3> eventType, DynamicEventHandler3Args<A1, A2, A3> eventHandler){
		doUnsubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a readonly signal or event.
	 */
	protected void subscribe(ReadonlyEventType0Args eventType, DynamicEventHandler0Args eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Removes a subscription for a readonly signal or event.
	 */
	protected void unsubscribe(ReadonlyEventType0Args eventType, DynamicEventHandler0Args eventHandler){
		doUnsubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a readonly signal or event.
	 */
	protected <A1> void subscribe(ReadonlyEventType1Args<A1> eventType, DynamicEventHandler1Args<A1> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Removes a subscription for a readonly signal or event.
	 */
	protected <A1> void unsubscribe(ReadonlyEventType1Args<A1> eventType, DynamicEventHandler1Args<A1> eventHandler){
		doUnsubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a readonly signal or event.
	 */
	protected <A1, A2> void subscribe(ReadonlyEventType2Args<A1, A2> eventType, DynamicEventHandler2Args<A1, A2> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Removes a subscription for a readonly signal or event.
	 */
	protected <A1, A2> void unsubscribe(ReadonlyEventType2Args<A1, A2> eventType, DynamicEventHandler2Args<A1, A2> eventHandler){
		doUnsubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a readonly signal or event.
	 */
	protected <A1, A2, A3> void subscribe(ReadonlyEventType3Args<A1, A2, A3> eventType, DynamicEventHandler3Args<A1, A2, A3> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Removes a subscription for a readonly signal or event.
	 */
	protected <A1, A2, A3> void unsubscribe(ReadonlyEventType3Args<A1, A2, A3> eventType, DynamicEventHandler3Args<A1, A2, A3> eventHandler){
		doUnsubscribe(eventType, eventHandler);
	}
	

	/**
	 * Adds a static (persisted) (retroactive) subscription to an object. See {@link UPEventSubscriptionManager} for details.
	 */
	protected boolean subscribeStatic(SystemEventType eventType, StaticEventHandler0Args eventHandler){
		return doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a signal or event.
	 * See {@link UPEventSubscriptionManager} for details.
	 * 
	 * Note: The behavior is undefined if a signal is subscribed that is fired to the server by clients (ie. using {@link UPObject#fireSignal(ReadonlyEventType0Args)}).
	 * For such, use {@link #subscribeStatic(ReadonlyEventType0Args, StaticEventHandler0Args)} instead.
	 */
	protected void subscribeStatic(NetworkEventType0Args eventType, StaticEventHandler0Args eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a signal or event, using {@link UPObject#fireSignal(ReadonlyEventType1Args, Object)}.
	 * See {@link UPEventSubscriptionManager} for details.
	 */
	protected <A1> void subscribeStatic(NetworkEventType1Args<A1> eventType, StaticEventHandler1Args<A1> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a signal or event, using {@link UPObject#fireSignal(ReadonlyEventType2Args, Object, Object)}.
	 * See {@link UPEventSubscriptionManager} for details.
	 */
	protected <A1, A2> void subscribeStatic(NetworkEventType2Args<A1, A2> eventType, StaticEventHandler2Args<A1, A2> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a signal or event, using {@link UPObject#fireSignal(ReadonlyEventType3Args, Object, Object, Object)}.
	 * See {@link UPEventSubscriptionManager} for details.
	 */
	protected <A1, A2, A3> void subscribeStatic(NetworkEventType3Args<A1, A2, A3> eventType, StaticEventHandler3Args<A1, A2, A3> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a static subscription for an event. See {@link UPEventSubscriptionManager} for details.
	 */
	protected void subscribeStatic(InternalEventType0Args eventType, StaticEventHandler0Args eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for an event, using {@link UPObject#fireEvent(InternalEventType1Args, Object)}.
	 * See {@link UPEventSubscriptionManager} for details.
	 */
	protected <A1> void subscribeStatic(InternalEventType1Args<A1> eventType, StaticEventHandler1Args<A1> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for an event, using {@link UPObject#fireEvent(InternalEventType2Args, Object, Object)}.
	 * See {@link UPEventSubscriptionManager} for details.
	 */
	protected <A1, A2> void subscribeStatic(InternalEventType2Args<A1, A2> eventType, StaticEventHandler2Args<A1, A2> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for an event, using {@link UPObject#fireEvent(InternalEventType3Args, Object, Object, Object)}.
	 * See {@link UPEventSubscriptionManager} for details.
	 */
	protected <A1, A2, A3> void subscribeStatic(InternalEventType3Args<A1, A2, A3> eventType, StaticEventHandler3Args<A1, A2, A3> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a static subscription for a readonly event. See {@link UPEventSubscriptionManager} for details.
	 */
	protected void subscribeStatic(ReadonlyEventType0Args eventType, StaticEventHandler0Args eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a readonly event, using {@link UPObject#fireEvent(ReadonlyEventType1Args, Object)}.
	 * See {@link UPEventSubscriptionManager} for details.
	 */
	protected <A1> void subscribeStatic(ReadonlyEventType1Args<A1> eventType, StaticEventHandler1Args<A1> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a readonly event, using {@link UPObject#fireEvent(ReadonlyEventType2Args, Object, Object)}.
	 * See {@link UPEventSubscriptionManager} for details.
	 */
	protected <A1, A2> void subscribeStatic(ReadonlyEventType2Args<A1, A2> eventType, StaticEventHandler2Args<A1, A2> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	
	/**
	 * Adds a subscription for a readonly event, using {@link UPObject#fireEvent(ReadonlyEventType3Args, Object, Object, Object)}.
	 * See {@link UPEventSubscriptionManager} for details.
	 */
	protected <A1, A2, A3> void subscribeStatic(ReadonlyEventType3Args<A1, A2, A3> eventType, StaticEventHandler3Args<A1, A2, A3> eventHandler){
		doSubscribe(eventType, eventHandler);
	}
	

	/**
	 * Adds a static (persisted) (retroactive) transient subscription to an object. See {@link UPEventSubscriptionManager} for details.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 **/
	protected boolean subscribeStatic(SystemEventType eventType, Callable0Args eventHandler){
		// A new one-shot handler wrapping the callable is built on each call. The permission is
		// null in these overloads and passed through in the Permission overloads below.
		return doSubscribe(eventType, new OneshotEventHandler0Args((UPAspect)this, null, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(NetworkEventType0Args)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected void subscribeStatic(NetworkEventType0Args eventType, Callable0Args eventHandler){
		doSubscribe(eventType, new OneshotEventHandler0Args((UPAspect)this, null, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(NetworkEventType1Args, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1> void subscribeStatic(NetworkEventType1Args<A1> eventType, Callable1Args<A1> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler1Args<A1>((UPAspect)this, null, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(NetworkEventType2Args, Object, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1, A2> void subscribeStatic(NetworkEventType2Args<A1, A2> eventType, Callable2Args<A1, A2> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler2Args<A1, A2>((UPAspect)this, null, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(NetworkEventType3Args, Object, Object, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1, A2, A3> void subscribeStatic(NetworkEventType3Args<A1, A2, A3> eventType, Callable3Args<A1, A2, A3> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler3Args<A1, A2, A3>((UPAspect)this, null, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(InternalEventType0Args)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected void subscribeStatic(InternalEventType0Args eventType, Callable0Args eventHandler){
		doSubscribe(eventType, new OneshotEventHandler0Args((UPAspect)this, null, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(InternalEventType1Args, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1> void subscribeStatic(InternalEventType1Args<A1> eventType, Callable1Args<A1> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler1Args<A1>((UPAspect)this, null, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(InternalEventType2Args, Object, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1, A2> void subscribeStatic(InternalEventType2Args<A1, A2> eventType, Callable2Args<A1, A2> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler2Args<A1, A2>((UPAspect)this, null, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(InternalEventType3Args, Object, Object, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1, A2, A3> void subscribeStatic(InternalEventType3Args<A1, A2, A3> eventType, Callable3Args<A1, A2, A3> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler3Args<A1, A2, A3>((UPAspect)this, null, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(ReadonlyEventType0Args)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 * 
	 * The behavior is undefined if an undefined `eventType` is given.
	 */
	protected void subscribeStatic(ReadonlyEventType0Args eventType, Callable0Args eventHandler){
		doSubscribe(eventType, new OneshotEventHandler0Args((UPAspect)this, null, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(ReadonlyEventType1Args, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1> void subscribeStatic(ReadonlyEventType1Args<A1> eventType, Callable1Args<A1> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler1Args<A1>((UPAspect)this, null, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(ReadonlyEventType2Args, Object, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1, A2> void subscribeStatic(ReadonlyEventType2Args<A1, A2> eventType, Callable2Args<A1, A2> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler2Args<A1, A2>((UPAspect)this, null, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(ReadonlyEventType3Args, Object, Object, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1, A2, A3> void subscribeStatic(ReadonlyEventType3Args<A1, A2, A3> eventType, Callable3Args<A1, A2, A3> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler3Args<A1, A2, A3>((UPAspect)this, null, eventHandler));
	}
	

	/**
	 * Adds a static (persisted) transient subscription to an object. See {@link UPEventSubscriptionManager} for details.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 **/
	protected void subscribeStatic(NetworkEventType0Args eventType, Permission permission, Callable0Args eventHandler){
		doSubscribe(eventType, new OneshotEventHandler0Args((UPAspect)this, permission, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(NetworkEventType1Args, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1> void subscribeStatic(NetworkEventType1Args<A1> eventType, Permission permission, Callable1Args<A1> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler1Args<A1>((UPAspect)this, permission, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(NetworkEventType2Args, Object, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1, A2> void subscribeStatic(NetworkEventType2Args<A1, A2> eventType, Permission permission, Callable2Args<A1, A2> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler2Args<A1, A2>((UPAspect)this, permission, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(NetworkEventType3Args, Object, Object, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1, A2, A3> void subscribeStatic(NetworkEventType3Args<A1, A2, A3> eventType, Permission permission, Callable3Args<A1, A2, A3> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler3Args<A1, A2, A3>((UPAspect)this, permission, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(InternalEventType0Args)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected void subscribeStatic(InternalEventType0Args eventType, Permission permission, Callable0Args eventHandler){
		doSubscribe(eventType, new OneshotEventHandler0Args((UPAspect)this, permission, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(InternalEventType1Args, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1> void subscribeStatic(InternalEventType1Args<A1> eventType, Permission permission, Callable1Args<A1> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler1Args<A1>((UPAspect)this, permission, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(InternalEventType2Args, Object, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1, A2> void subscribeStatic(InternalEventType2Args<A1, A2> eventType, Permission permission, Callable2Args<A1, A2> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler2Args<A1, A2>((UPAspect)this, permission, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(InternalEventType3Args, Object, Object, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1, A2, A3> void subscribeStatic(InternalEventType3Args<A1, A2, A3> eventType, Permission permission, Callable3Args<A1, A2, A3> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler3Args<A1, A2, A3>((UPAspect)this, permission, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(ReadonlyEventType0Args)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 * 
	 * The behavior is undefined if an undefined `eventType` is given.
	 */
	protected void subscribeStatic(ReadonlyEventType0Args eventType, Permission permission, Callable0Args eventHandler){
		doSubscribe(eventType, new OneshotEventHandler0Args((UPAspect)this, permission, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(ReadonlyEventType1Args, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1> void subscribeStatic(ReadonlyEventType1Args<A1> eventType, Permission permission, Callable1Args<A1> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler1Args<A1>((UPAspect)this, permission, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(ReadonlyEventType2Args, Object, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1, A2> void subscribeStatic(ReadonlyEventType2Args<A1, A2> eventType, Permission permission, Callable2Args<A1, A2> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler2Args<A1, A2>((UPAspect)this, permission, eventHandler));
	}
	
	/**
	 * Adds a transient subscription for an event, using {@link UPObject#fireEvent(ReadonlyEventType3Args, Object, Object, Object)}.
	 * 
	 * The behavior is undefined if this is called before {@link #initialize(UPObject)}
	 */
	protected <A1, A2, A3> void subscribeStatic(ReadonlyEventType3Args<A1, A2, A3> eventType, Permission permission, Callable3Args<A1, A2, A3> eventHandler){
		doSubscribe(eventType, new OneshotEventHandler3Args<A1, A2, A3>((UPAspect)this, permission, eventHandler));
	}
	
	
	/**
	 * Adds a subscription for a system-event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected ClientManagedEventSubscription subscribeClient(SystemEventType eventType, Callable0Args handler){
		// System-event client subscriptions go to the simulator's registry. All other event types
		// go to the object's own registry through doSubscribeClient.
		return getSimulator().getClientManagedSystemEventSubscriptions().subscribe((UPAspect)this, eventType, handler);
	}
	
	/**
	 * Adds a subscription for a signal or event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected ClientManagedEventSubscription subscribeClient(NetworkEventType0Args eventType, Callable0Args handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for a signal or event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1> ClientManagedEventSubscription subscribeClient(NetworkEventType1Args<A1> eventType, Callable1Args<A1> handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for a signal or event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1, A2> ClientManagedEventSubscription subscribeClient(NetworkEventType2Args<A1, A2> eventType, Callable2Args<A1, A2> handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for a signal or event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1, A2, A3> ClientManagedEventSubscription subscribeClient(NetworkEventType3Args<A1, A2, A3> eventType, Callable3Args<A1, A2, A3> handler){
		return doSubscribeClient(eventType, handler);
	}
	
	
	/**
	 * Adds a subscription for an event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected ClientManagedEventSubscription subscribeClient(InternalEventType0Args eventType, Callable0Args handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for an event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1> ClientManagedEventSubscription subscribeClient(InternalEventType1Args<A1> eventType, Callable1Args<A1> handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for an event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1, A2> ClientManagedEventSubscription subscribeClient(InternalEventType2Args<A1, A2> eventType, Callable2Args<A1, A2> handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for an event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1, A2, A3> ClientManagedEventSubscription subscribeClient(InternalEventType3Args<A1, A2, A3> eventType, Callable3Args<A1, A2, A3> handler){
		return doSubscribeClient(eventType, handler);
	}
	
	
	/**
	 * Adds a subscription for a readonly event. See {@link ClientManagedEventSubscription} for details.
	 * 
	 * The behavior is undefined if an undefined `eventType` is given.
	 */
	protected ClientManagedEventSubscription subscribeClient(ReadonlyEventType0Args eventType, Callable0Args handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for a readonly event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1> ClientManagedEventSubscription subscribeClient(ReadonlyEventType1Args<A1> eventType, Callable1Args<A1> handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for a readonly event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1, A2> ClientManagedEventSubscription subscribeClient(ReadonlyEventType2Args<A1, A2> eventType, Callable2Args<A1, A2> handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for a readonly event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1, A2, A3> ClientManagedEventSubscription subscribeClient(ReadonlyEventType3Args<A1, A2, A3> eventType, Callable3Args<A1, A2, A3> handler){
		return doSubscribeClient(eventType, handler);
	}
	
	
	/**
	 * Adds a subscription for a signal or event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1> ClientManagedEventSubscription subscribeClient(NetworkEventType1Args<A1> eventType, Callable0Args handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for a signal or event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1, A2> ClientManagedEventSubscription subscribeClient(NetworkEventType2Args<A1, A2> eventType, Callable0Args handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for a signal or event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1, A2, A3> ClientManagedEventSubscription subscribeClient(NetworkEventType3Args<A1, A2, A3> eventType, Callable0Args handler){
		return doSubscribeClient(eventType, handler);
	}
	
	
	/**
	 * Adds a subscription for an event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1> ClientManagedEventSubscription subscribeClient(InternalEventType1Args<A1> eventType, Callable0Args handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for an event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1, A2> ClientManagedEventSubscription subscribeClient(InternalEventType2Args<A1, A2> eventType, Callable0Args handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for an event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1, A2, A3> ClientManagedEventSubscription subscribeClient(InternalEventType3Args<A1, A2, A3> eventType, Callable0Args handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for a readonly event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1> ClientManagedEventSubscription subscribeClient(ReadonlyEventType1Args<A1> eventType, Callable0Args handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for a readonly event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1, A2> ClientManagedEventSubscription subscribeClient(ReadonlyEventType2Args<A1, A2> eventType, Callable0Args handler){
		return doSubscribeClient(eventType, handler);
	}
	
	/**
	 * Adds a subscription for a readonly event. See {@link ClientManagedEventSubscription} for details.
	 */
	protected <A1, A2, A3> ClientManagedEventSubscription subscribeClient(ReadonlyEventType3Args<A1, A2, A3> eventType, Callable0Args handler){
		return doSubscribeClient(eventType, handler);
	}
	
	private ClientManagedEventSubscription doSubscribeClient(EventType eventType, Callable handler){
		// Needs object to be set, so the aspect must have been initialized.
		return object.clientManagedEventSubscriptions.subscribe((UPAspect)this, eventType, handler);
	}
	
	
	protected UPAspectReference resolve(RelativeReferenceUrl url){
		return url.resolve(simulator, getReference());
	}
	
	protected UPObjectReference createObject(ObjectConstruct construct){
		return createObject(getObjectReference(), construct);
	}
	
	protected UPObjectReference cloneObject(UPObjectReference objectRef){
		return cloneObject(getObjectReference(), objectRef);
	}

	/**
	 * Two aspects asking in the same tick get generators with identical output.
	 */
	protected Random getNewRandomGenerator(){
		// The seed depends only on the universe tick, so every call within the same tick yields
		// the same sequence. For example, tick 12 gives seed 144. The product wraps silently in
		// long arithmetic once the tick exceeds about 3.04 billion.
		long universeTick = getUniverseTick();
		return new Random(universeTick * universeTick);
	}
	
	/**
	 * Returns false with no change when the link has no target. A target whose object is not
	 * simulating is disconnected and also yields false.
	 */
	protected <A extends UPAspect, O extends UPAspect, L extends LinkReference<O>> boolean checkAndCleanUpLink(SingleLink<A,O,L> link){
		Dev.checkNotNull(link);
		UPObjectReference targetRef = link.getTargetObjectRef();
		if (targetRef==null){
			return false;
		}
		if (isSimulating(targetRef)){
			return true;
		}
		link.disconnect();
		return false;
	}

	
	/**
	 * Gets the aspect that the single-link points to and returns a linkReference to it, or null if the link has no target.
	 * If the object to which the link points to is not simulating, the link is cleaned-up and it returns null.
	 */
	protected <A extends UPAspect, O extends UPAspect, L extends LinkReference<O>> L getAndCleanUpLink(SingleLink<A,O,L> link){
		Dev.checkNotNull(link);
		L target = link.getTarget();
		if (target==null){
			return null;
		}
		// Only a simulating target is returned. Any other target is disconnected so later calls
		// see an empty link.
		if (isSimulating(target.getAspectReference())){
			return target;
		}
		
		link.disconnect();
		return null;
	}

	/**
	 * Gets the aspects that the multi-link points to and returns a linkReferences to them.
	 * The returned list may have length 0 if the link had no targets.
	 * The links that target objects that are not simulating are cleaned-up and not returned in the list.
	 */
	protected <A extends UPAspect, O extends UPAspect, L extends LinkReference<O>> List<L> getAndCleanUpLink(MultiLink<A,O,L> link){
		Dev.checkNotNull(link);
		List<L> targets = link.getTargets();
		// The empty list is returned as is, without a second getTargets call.
		if (targets.isEmpty()){
			return targets;
		}
		// Stale targets are collected first and disconnected after the loop, so the target list is
		// not changed while it is being iterated.
		List<L> toCleanUp = null;
		for (L target: targets){
			if (!isSimulating(target.getAspectReference())){
				if (toCleanUp==null){
					toCleanUp = new ArrayList<>();
				}
				toCleanUp.add(target);
			}
		}
		if (toCleanUp != null){
			for (L target: toCleanUp){
				link.disconnectInternal(target);
			}
		}
		// Read again after the disconnects so the result holds only the surviving targets.
		return link.getTargets();
	}
	
	/**
	 * Checks whether the object that this aspect belongs to is a child of some other object.
	 */
	protected boolean hasParent(){
		return getCoreAspect().hasParent();
	}
	
	/**
	 * Gets whether the parent of this aspect is an aspect of a certain aspect-class.
	 * This means whether the aspect is inside a slot of a certain slot-class.
	 * Returns false if there is no parent aspect.
	 */
	protected boolean parentIsAspectClass(Class<? extends UPAspect> clazz){
		return getCoreAspect().parentIsAspectClass(clazz);
	}

	/**
	 * Gets whether the parent aspect of this aspect is bound to a certain slot,
	 * ie. whether the slot of the same class is set and references to this aspect.
	 */
	protected boolean isInSlot(Class<? extends SlotAspect> clazz){
		return getCoreAspect().isInSlot(clazz);
	}
	
	/**
	 * Gets whether this aspect is inside some slot-aspect, ie. `isInSlot(slotAspectClass)` would return true for some class.
	 */
	protected boolean isInSlot(){
		return getCoreAspect().isInSlot();
	}
	
	/**
	 * Performs a block of computations for which certain permissions have been granted in addition to the currently granted permissions.
	 * It merges the provided permission-key-set with the one of the current user-context and calls the code in that context.
	 * The context is determined by the context of this aspect's object. To change the context of an object use {@link #enterContext(UPAspect)}.
	 */
	protected <R> R withAddedPermissions(PermissionKeySet permissionKeySet, ReturningCallable0Args<R> callable){
		// The merged set applies only for the duration of the callable.
		PermissionKeySet newPermissionKeySet = mergePermissions(permissionKeySet);
		return simulator.getContext().executeWithPermissions(newPermissionKeySet, callable);
	}
	
	/**
	 * The added keys are merged with those of this object's current context. The context's own set
	 * is not replaced.
	 */
	private PermissionKeySet mergePermissions(PermissionKeySet permissionKeySet) {
		//permissions granted by the current context
		ContextData contextData = simulator.getContext().getContextData(object);
		return contextData.getPermissionKeySet().merge(permissionKeySet);
	}
	
	protected void withAddedPermissions(PermissionKeySet permissionKeySet, Callable0Args callable){
		PermissionKeySet newPermissionKeySet = mergePermissions(permissionKeySet);
		simulator.getContext().executeWithPermissions(newPermissionKeySet, callable);
	}
	
	/**
	 * Checked against this aspect's object, not against the current character.
	 */
	protected boolean hasAccess(Permission permission){
		return SERVICE_Permission.get().hasAccess(object, permission);
	}
	
	protected void checkAccess(Permission permission) throws AccessDeniedException{
		SERVICE_Permission.get().checkAccess(object, permission);
	}
	
	/**
	 * Stops all running events for this object.
	 */
	protected void stopAllRunningEvents(){
		// Applies to every running event of the owning object, not only those of this aspect.
		simulator.getEventManager().stopAllRunningEvents(object);
	}
	
	/**
	 * Checks whether the current local tick is the n-th tick.
	 */
	protected boolean isNthTick(int n){
		return simulator.isNthTick(getLocalTick(), n);
	}
	
	/**
	 * Looked up from the runtime class on first use and kept across clear().
	 */
	public AspectMetaClass<T> getMetaClass(){
		if (metaClass==null){
			metaClass = AspectReflectionManager.INSTANCE.getMetaClass((Class<T>) getClass());
		}
		return metaClass;
	}
	
	/**
	 * @return the current character, or null if unknown
	 */
	protected UPAspectReference<CharacterAspect> getCurrentCharacter(){
		// Taken from the permission keys of this object's current context.
		return simulator.getContext().getContextData(object).getPermissionKeySet().getCharacterRef();
	}

	
	@SuppressWarnings("unchecked")
	synchronized GameAspect<String> asGameAspect(){
		return asGameAspect(DelegateMode.STATIC_ONLY);
	}

	/**
	 * Synchronized, so concurrent callers get the same cached static-only delegate. clear() drops
	 * that delegate, and the next call creates a new one.
	 */
	@SuppressWarnings("unchecked")
	synchronized GameAspect<String> asGameAspect(DelegateMode delegateMode){
		if (delegateMode == DelegateMode.STATIC_ONLY){
			//the static-only delegate is created once and reused
			if (gameAspectDelegate==null){
				gameAspectDelegate = simulator.createGameAspectDelegate((T)this, DelegateMode.STATIC_ONLY);
			}
			return gameAspectDelegate;

		}else{
			//a new delegate is created on each call
			return simulator.createGameAspectDelegate((T)this, DelegateMode.INCLUDE_DYNAMIC);

		}
	}
	
	
	/**
	 * Caches are cleared before the hook, so the hook sees values derived from the newly set
	 * fields.
	 */
	void onFieldsSetByChangeManager() {
		clearCaches();
		@SuppressWarnings("unchecked")
		T me = (T)this;
		me.onFieldsSetOnClient();
	}
	
	/**
	 * Same order as above, but it calls onFieldsSet instead of onFieldsSetOnClient.
	 */
	void onFieldsSetByPacket() {
		clearCaches();
		@SuppressWarnings("unchecked")
		T me = (T)this;
		me.onFieldsSet();
	}
	
}
