package ru.mibevex.ft.boundary.net;

/** Исходящие шаги обучения. */
public interface GuideGateway {
    void sendGuideStep(int step);
}
