/*
 * Registers the framework's built-in services for one simulator, each constructed around the same
 * Simulator given to the constructor. Three services are bound under an explicit class key. The
 * other four use the single-argument bind, which picks the key inside ServiceConfiguration.
 */
package com.elvovel.networking.framework;

import com.elvovel.networking.client.framework.particles.H5EParticleService;
import com.elvovel.networking.client.framework.particles.ParticleEmitterService;
import com.elvovel.networking.framework.services.AttachmentService;
import com.elvovel.networking.framework.services.CharacterListService;
import com.elvovel.networking.framework.services.ControlService;
import com.elvovel.networking.framework.services.DeathService;
import com.elvovel.networking.framework.services.EventTriggerService;
import com.elvovel.networking.framework.services.ServiceConfiguration;
import com.elvovel.networking.framework.types.Simulator;

@SuppressWarnings("unused")
public class NetworkingFrameworkServiceConfiguration extends ServiceConfiguration {

    public NetworkingFrameworkServiceConfiguration(Simulator simulator) {
        super(simulator);
    }

    /**
     * Registration order follows the calls below, with the explicitly keyed particle and death
     * services bound before the rest.
     */
    @Override
    public void initializeServices() {
        bind(H5EParticleService.class, new H5EParticleService(simulator));
        bind(ParticleEmitterService.class, new ParticleEmitterService(simulator));
        bind(DeathService.class, new DeathService(simulator));
        bind(new AttachmentService(simulator));
        bind(new CharacterListService(simulator));
        bind(new EventTriggerService(simulator));
        bind(new ControlService(simulator));
    }

}
