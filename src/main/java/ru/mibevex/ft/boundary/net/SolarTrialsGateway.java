package ru.mibevex.ft.boundary.net;

public interface SolarTrialsGateway {

    /**
     * One request shape for every trial action: an action, three ints and the reveal bytes.
     */
    void sendSolarTrial(int action, int trial, int difficulty, int runId, byte[] reveals);
}
