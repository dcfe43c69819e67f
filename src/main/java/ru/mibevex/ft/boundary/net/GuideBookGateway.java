package ru.mibevex.ft.boundary.net;

/** Исходящие действия путеводителя. */
public interface GuideBookGateway {
    void sendGuideBookAward(int moduleId);
}
