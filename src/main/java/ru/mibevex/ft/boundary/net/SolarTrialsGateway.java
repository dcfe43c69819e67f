package ru.mibevex.ft.boundary.net;

public interface SolarTrialsGateway {

    /**
     * One request shape for every trial action: a type, three ints and extra bytes.
     */
    void sendSolarTrial(int type, int value1, int value2, int value3, byte[] extra);
}
