package ru.mibevex.ft.boundary.platform;

/** Платформенное хранилище сохранённой учётной записи. */
public interface CredentialStore {

    /**
     * Login and password are read separately but always saved together.
     */
    String login();

    String password();

    void save(String login, String password);
}
