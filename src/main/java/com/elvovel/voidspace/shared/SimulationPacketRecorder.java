package com.elvovel.voidspace.shared;

import com.elvovel.common.shared.util.Log;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.Serializer;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.SimulatorTickHandler;
import com.elvovel.networking.framework.communication.Packet;
import com.elvovel.networking.framework.communication.PacketParser;
import com.elvovel.networking.framework.communication.TimelinedPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class that is used to record the different parts of a match (at least what the client in question saw... does not
 * record stuff they were not privy to telemetry wise).
 *
 * The class will be in charge of recording all the packets inspected by the {@link VoidspaceSimulator} and the
 * simulator snapshots.
 *
 */
public class SimulationPacketRecorder implements SimulatorTickHandler {
    /**
     * The data class where we store the recording itself.
     */
    public static class SimulationRecording {
        /** The tick on which we start/stop recording (for snapshots) */
        public final long recordStartTick;
        public long recordStopTick;
        /** Timestamp (millis) at which we started and stopped the recording. */
        public long recordStartTimestamp;
        public long recordStopTimestamp;
        /** Snapshots of the simulator state, saved at the very beginning and every tick-recording frequency after that. */
        public Map<Long, SimulationRecorderSnapshot> snapshots = new TreeMap<>();
        /** The map of packets received, paired with the universe time when they have been received in the simulator. */
        public Map<Long, List<SimulationRecorderPacketEntry>> receivedPackets = new TreeMap<>();

        /**
         * Private so that recordings are only made by startRecording or by the deserializer.
         */
        private SimulationRecording(long recordStartTick) {
            this.recordStartTick = recordStartTick;
        }
    }

    /**
     * Class used to be able to tie a packet to a timestamp and the simulator's tick.
     */
    public static class SimulationRecorderPacketEntry {
        /**
         * Ticks are boxed so that they can stay null when the simulator could not give a universe
         * tick.
         */
        public boolean localPacket;
        public Long packetTick;
        public Long receivedTick;
        /** Happened/received on this timestamp/tick */
        public long timestamp;
        /** The actual serialized packet data */
        public SerializedDataList packet;
    }

    /**
     * unReprocessedTick is the universe tick the snapshot was taken on, and also its key in the
     * snapshots map.
     */
    public static class SimulationRecorderSnapshot {
        public long unReprocessedTick;
        public long timestamp;
        public SerializedDataList simulatorData;
    }

    // The serializer used to serialize the data. This serialization happens at the point when we're getting the recorded
    // data, not as it's being added to the recorded data.
    public static SimulationDataSerializer serializer = new SimulationDataSerializer();

    static {
        // Registered when the class loads, so SerializerFactory.serialize in getRecordedData and
        // the nested entries and snapshots are all routed to this serializer.
        SerializerFactory.registerSerializer(SimulationRecording.class, serializer);
        SerializerFactory.registerSerializer(SimulationRecorderPacketEntry.class, serializer);
        SerializerFactory.registerSerializer(SimulationRecorderSnapshot.class, serializer);
    }

    /**
     * LOADED is reached both after stopRecording and after loadRecordedData; getRecordedData needs
     * it.
     */
    private enum State {
        IDLE,
        RECORDING,
        LOADED, PLAYING
    }

    private final VoidspaceSimulator simulator;
    private SimulationRecording recording;
    private State state = State.IDLE;

    /**
     * Ticks between snapshots, counted from recordStartTick. For example, start 1000 gives
     * snapshots at 1000, 31000, 61000.
     */
    private long tickRecordingFrequency = 1000*30;

    public SimulationPacketRecorder(VoidspaceSimulator simulator) {
        this.simulator = simulator;
    }

    /**
     * Allowed from any state but RECORDING; any recording already held, loaded or finished, is
     * replaced and lost.
     */
    public void startRecording() {
        if (state == State.RECORDING)
            throw new IllegalStateException("Recorder is already recording");

        Log.warn("Starting record on tick " + simulator.getUniverseTick());
        state = State.RECORDING;
        recording = new SimulationRecording(simulator.getUniverseTick());
        recording.recordStartTimestamp = System.currentTimeMillis();
    }

    /**
     * Leaves the recording in place and switches to LOADED, so getRecordedData can still export
     * it.
     */
    public void stopRecording() {
        if (state != State.RECORDING) {
            throw new IllegalStateException("Recorder is not recording: " + state);
        }

        Log.warn("Stopping record on tick " + simulator.getUniverseTick());
        recording.recordStopTick = simulator.getUniverseTick();
        recording.recordStopTimestamp = System.currentTimeMillis();

        // We set the state to loaded in case they still want to save it after
        state = State.LOADED;
    }

    /**
     * Sets LOADED whatever the previous state, even during a recording, which then stops
     * collecting.
     */
    public void loadRecordedData(SerializedDataList data) {
        recording = serializer.deserialize(data, SimulationRecording.class);
        state = State.LOADED;
    }

    @Override
    public void onBeforeTick(int tick) {

    }

    /**
     * Reprocessed ticks run the same snapshot logic. Because snapshots are keyed by tick, a
     * reprocessed snapshot tick overwrites the earlier snapshot.
     */
    @Override
    public void onReprocessing(int tick) {
        // Treat re-processing the same as single processing
        onAfterTick(tick);
    }

    @Override
    public void onAfterTick(int tick) {
        if (state != State.RECORDING) return;

        long universeTick = simulator.getUniverseTick(tick);

        // The first branch runs only after the first snapshot exists. If
        // the first after-tick comes later than the start tick, that tick gets the first snapshot,
        // but later ones still line up on multiples counted from recordStartTick.
        if (!recording.snapshots.isEmpty()) {
            // Get a snapshot if we're on a tick that is a multiple of the tick-recording frequency
            if ((universeTick - recording.recordStartTick) % tickRecordingFrequency == 0) {
                createSnapshot(tick);
            }
        } else {
            // Packets already on the simulator's timeline are added along with the first snapshot.
            // Without this, a replay from this snapshot would miss packets received before
            // recording began.
            createSnapshot(tick);
            // Also log the packets the simulator knows at the time of the first snapshot so we can rerun the exact
            // group of packets starting from the moment the snapshot is taken.
            for (TimelinedPacket packet: simulator.getTimelinedPacketList()) {
                addPacket(packet);
            }
        }
    }

    @Override
    public void onPacket(TimelinedPacket packet) {
        addPacket(packet);
    }

    private void createSnapshot(int tick) {
        long universeTick = simulator.getUniverseTick(tick);

        Log.warn("Starting snapshot of tick " + universeTick);
        SimulationRecorderSnapshot snapshot = new SimulationRecorderSnapshot();
        snapshot.unReprocessedTick = universeTick;
        snapshot.timestamp = System.currentTimeMillis();
        //TODO: grab the simulator's state
        recording.snapshots.put(universeTick, snapshot);
        Log.warn("Finishing snapshot");
    }

    /**
     * The tick stays null for packets that are not timelined, or that have no tick. The packet is
     * serialized here, before the recording-state check in the overload.
     */
    public void addPacket(Packet packet) {
        Long tickLong = null;
        if (packet instanceof TimelinedPacket) {
            if (((TimelinedPacket)packet).getTick() != null) {
                tickLong = ((TimelinedPacket) packet).getTick().longValue();
            }
        }
        addPacket(tickLong, packet.isLocal(), PacketParser.INSTANCE.serializePacket(packet));
    }

    /**
     * Synchronized so that concurrent packet arrivals do not race on the per-tick list creation
     * below.
     */
    public synchronized void addPacket(Long packetTick, boolean localPacket, SerializedDataList packet) {
        if (state != State.RECORDING) return;

        SimulationRecorderPacketEntry entry = new SimulationRecorderPacketEntry();
        Long universeTick = simulator.getUniverseTick();
        if (universeTick != null) {
            entry.receivedTick = universeTick;
        }
        entry.timestamp = System.currentTimeMillis();
        // The packet's own tick is converted to a universe tick and is kept only if that
        // conversion gives a value.
        if (packetTick != null && simulator.getUniverseTick(packetTick.intValue()) != null) {
            entry.packetTick = simulator.getUniverseTick(packetTick.intValue());
        }
        entry.packet = packet;
        entry.localPacket = localPacket;

        // Entries are grouped by the tick they arrived on, and keep their arrival order inside
        // each group.
        List<SimulationRecorderPacketEntry> list = recording.receivedPackets.get(entry.receivedTick);
        if (list == null) {
            list = new ArrayList<>();
            recording.receivedPackets.put(entry.receivedTick, list);
        }

        list.add(entry);
    }

    public boolean hasLoadedData() {
        return state == State.LOADED;
    }

    public boolean isRecording() {
        return state == State.RECORDING;
    }

    public long getTickRecordingFrequency() {
        return tickRecordingFrequency;
    }

    public void setTickRecordingFrequency(long tickRecordingFrequency) {
        this.tickRecordingFrequency = tickRecordingFrequency;
    }

    /**
     * Only a stopped or loaded recording can be exported, never one still in progress.
     */
    public SerializedDataList getRecordedData() {
        if (state != State.LOADED)
            throw new IllegalStateException("Recorder does not contain a recording: " + state);
        return (SerializedDataList) SerializerFactory.serialize(recording);
    }

    /**
     * Serializer class used to convert stored data into {@link SerializedDataList} or plain-text objects.
     */
    public static class SimulationDataSerializer implements Serializer {
        /**
         * Each layout's field order must match the classes array in deserialize, because the
         * fields are positional.
         */
        @Override
        public Object serialize(Object element) {
            if (element instanceof SimulationRecording) {
                SimulationRecording recording = (SimulationRecording) element;
                Map<Long, SerializedDataList> mapForSerialization = new TreeMap<>();
                for(Map.Entry<Long, List<SimulationRecorderPacketEntry>> entry: recording.receivedPackets.entrySet()) {
                    // Each tick's packet list is turned into a SerializedDataList first, so the
                    // map values have one uniform type.
                    mapForSerialization.put(entry.getKey(), SerializerFactory.createSerializedDataList(entry.getValue().toArray()));
                }
                return SerializerFactory.createSerializedDataList(
                        recording.recordStartTick,
                        recording.recordStopTick,
                        recording.recordStartTimestamp,
                        recording.recordStopTimestamp,
                        SerializerFactory.createSerializedDataMap(recording.snapshots),
                        SerializerFactory.createSerializedDataMap(mapForSerialization));
            } else if (element instanceof SimulationRecorderPacketEntry){
                SimulationRecorderPacketEntry entry = (SimulationRecorderPacketEntry)element;
                return SerializerFactory.createSerializedDataList(
                        entry.receivedTick,
                        entry.packetTick,
                        entry.timestamp,
                        entry.localPacket,
                        entry.packet);
            } else if (element instanceof SimulationRecorderSnapshot) {
                SimulationRecorderSnapshot snapshot = (SimulationRecorderSnapshot) element;
                return SerializerFactory.createSerializedDataList(
                        snapshot.unReprocessedTick,
                        snapshot.timestamp,
                        snapshot.simulatorData
                );
            }
            // Anything other than the three recorder types is rejected.
            throw new RuntimeException("Unsupported class " + element.getClass());
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T deserialize(Object element, Class<T> clazz) {
            if (clazz == SimulationRecording.class) {
                // Layout: start tick, stop tick, start timestamp, stop timestamp, snapshot map,
                // packet map.
                Class[] classes = new Class[]{Long.class, Long.class, Long.class, Long.class, SerializedDataMap.class, SerializedDataMap.class};
                Object[] data = null;
                if (element instanceof SerializedDataList) {
                    data = ((SerializedDataList) element).deserializeData(classes);
                } else if (element instanceof String) {
                    data = SerializerFactory.deserializeList((String) element, classes);
                } else if (element instanceof JSONArray) {
                    data = SerializerFactory.deserializeList(((JSONArray)element).toJSONString(), classes);
                }

                if (data != null) {
                    // Starts at -1 so that each ++i reads the next index in turn, 0 through 5.
                    int i = -1;

                    SimulationRecording recording = new SimulationRecording((Long) data[++i]); // recordStartTick
                    recording.recordStopTick = (Long) data[++i];
                    recording.recordStartTimestamp = (Long) data[++i];
                    recording.recordStopTimestamp = (Long) data[++i];

                    recording.snapshots = ((SerializedDataMap)data[++i]).deserializeDataChecked(Long.class,
                            SimulationRecorderSnapshot.class);

                    Map<Long, SerializedDataList> receivedPacketMap = ((SerializedDataMap)data[++i]).deserializeDataChecked(Long.class,
                            SerializedDataList.class);
                    for(Map.Entry<Long, SerializedDataList> entry: receivedPacketMap.entrySet()) {
                        // Each stored list holds only packet entries, so they are all decoded as
                        // that one class.
                        Object[] dataArray = entry.getValue().deserializeConsistentData(SimulationRecorderPacketEntry.class);
                        List<SimulationRecorderPacketEntry> dataList = new ArrayList<>(dataArray.length);
                        for (Object obj: dataArray) {
                            dataList.add((SimulationRecorderPacketEntry)obj);
                        }
                        recording.receivedPackets.put(entry.getKey(), dataList);
                    }

                    return (T)recording;
                }
            } else if (clazz == SimulationRecorderPacketEntry.class) {
                // Layout: received tick, packet tick, timestamp, local flag, packet data.
                Class[] classes = new Class[]{Long.class, Long.class, Long.class, Boolean.class, SerializedDataList.class};
                Object[] data = null;
                if (element instanceof SerializedDataList) {
                    data = ((SerializedDataList) element).deserializeData(classes);
                } else if (element instanceof String) {
                    data = SerializerFactory.deserializeList((String) element, classes);
                } else if (element instanceof JSONArray) {
                    data = SerializerFactory.deserializeList(((JSONArray)element).toJSONString(), classes);
                }

                if (data != null) {
                    SimulationRecorderPacketEntry entry = new SimulationRecorderPacketEntry();
                    entry.receivedTick = (Long) data[0];
                    entry.packetTick = (Long) data[1];
                    entry.timestamp = (Long) data[2];
                    entry.localPacket = (Boolean) data[3];
                    entry.packet = (SerializedDataList) data[4];
                    return (T)entry;
                } 
            } else if (clazz == SimulationRecorderSnapshot.class) {
                // Layout: tick, timestamp, simulator data.
                Class[] classes = new Class[]{Long.class, Long.class, SerializedDataList.class};
                Object[] data = null;
                if (element instanceof SerializedDataList) {
                    data = ((SerializedDataList) element).deserializeData(classes);
                } else if (element instanceof String) {
                    data = SerializerFactory.deserializeList((String) element, classes);
                } else if (element instanceof JSONArray) {
                    data = SerializerFactory.deserializeList(((JSONArray)element).toJSONString(), classes);
                }

                if (data != null) {
                    SimulationRecorderSnapshot entry = new SimulationRecorderSnapshot();
                    entry.unReprocessedTick = (Long) data[0];
                    entry.timestamp = (Long) data[1];
                    entry.simulatorData = (SerializedDataList) data[2];
                    return (T)entry;
                }
            }
            throw new RuntimeException("Unsupported class " + clazz);
        }
    }
}
