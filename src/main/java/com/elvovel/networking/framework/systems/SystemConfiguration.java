/*
 * Gathers event generators and systems from subclass hooks and passes both lists, in registration
 * order, to the system manager. runSystemInitialization opens generator registration only while
 * initializeSystemEventGenerators runs, then opens system registration only while
 * initializeSystems runs, then calls setupSystems. Both phases start closed, so an add call made
 * outside its phase fails its Dev.check.
 */
package com.elvovel.networking.framework.systems;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.systems.events.SystemEvent;
import com.elvovel.networking.framework.systems.events.SystemEventGenerator;
import com.elvovel.networking.framework.types.Simulator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class SystemConfiguration
{
    private final List<BaseSystem> systems = new ArrayList<>();
    private final List<SystemEventGenerator> systemEventGenerators = new ArrayList<>();
    private final Set<Class<? extends BaseSystem>> systemClasses = new LinkedHashSet<>();
    private final Set<Class<? extends SystemEvent>> systemEventClasses = new LinkedHashSet<>();
    private final Set<Class<? extends SystemEventGenerator>> systemEventGeneratorClasses = new LinkedHashSet<>();

    private boolean systemsLocked = true;
    private boolean systemsEventsLocked = true;

    protected final Simulator simulator;

    public SystemConfiguration(Simulator simulator)
    {
        this.simulator = simulator;
    }


    public final void runSystemInitialization()
    {
        systemsEventsLocked = false;
        initializeSystemEventGenerators();
        systemsEventsLocked = true;
        systemsLocked = false;
        initializeSystems();
        systemsLocked = true;
        // Called only after both phases have closed, so the lists passed on are complete.
        simulator.getSystemManager().setupSystems( systemEventGenerators, systems);
    }


    protected <S extends BaseSystem> void addSystem( S system)
    {
        Dev.check(!systemsLocked);
        systems.add(system);
        // The duplicate-class check runs after the system is already in the list, and a second
        // instance of one system class fails it.
        Dev.check(systemClasses.add(system.getClass()));
    }

    
    protected <G extends SystemEventGenerator<?>> void addSystemEventGenerator(G generator)
    {
        Dev.check(!systemsEventsLocked);
        this.systemEventGenerators.add(generator);
        // Each event class and each generator class may be registered only once.
        Dev.check(this.systemEventClasses.add(generator.getEventClass()));
        Dev.check(this.systemEventGeneratorClasses.add(generator.getClass()));
    }

    public abstract void initializeSystemEventGenerators();

    public abstract void initializeSystems();

}
