/*
 * Persists AccountManager state through PersistentStore under the accountManagerState directory,
 * with one stored object per key: account data, completed task ids, account events grouped by task
 * id, and the password token. Each kind has a persist, a retrieve and a remove method that pass
 * the same key to exportObject, importObject and removeObject, so all three must agree on it. When
 * AccountManager is constructed it reads account data from here and falls back to a new
 * AccountData if retrieval returns null.
 */
package com.pelvidor.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

class AccountManagerStateStore extends PersistentStore {
    private static final String BASE_DIRECTORY_NAME = "accountManagerState";

    /**
     * Changing any key leaves objects persisted under the old name unreachable.
     */
    private static final String ACCOUNT_DATA_KEY = "accountData";
    private static final String COMPLETED_TASKS_KEY = "completedTasks";
    private static final String ACCOUNT_EVENTS_KEY = "accountEvents";
    private static final String PASSWORD_TOKEN_KEY = "passwordToken";

    public AccountManagerStateStore(final PersistentFileSystem persistentFileSystem) {
        super(persistentFileSystem, BASE_DIRECTORY_NAME);
    }

    public boolean persistAccountData(final AccountData accountData) {
        return exportObject(ACCOUNT_DATA_KEY, accountData);
    }

    public boolean persistCompletedTasks(final HashSet<UUID> uuids) {
        return exportObject(COMPLETED_TASKS_KEY, uuids);
    }

    public boolean persistAccountEvents(final HashMap<UUID, List<AccountEvent>> accountEvents) {
        return exportObject(ACCOUNT_EVENTS_KEY, accountEvents);
    }

    public boolean persistPasswordToken(final AccessToken passwordToken) {
        return exportObject(PASSWORD_TOKEN_KEY, passwordToken);
    }

    public AccountData retrieveAccountData() {
        return (AccountData) importObject(ACCOUNT_DATA_KEY);
    }

    /**
     * This cast and the ones below check only the raw HashSet or HashMap type. Element types are
     * not checked, so wrong contents fail later, when they are used.
     */
    public HashSet<UUID> retrieveCompletedTasks() {
        return (HashSet<UUID>) importObject(COMPLETED_TASKS_KEY);
    }

    public HashMap<UUID, List<AccountEvent>> retrieveAccountEvents() {
        return (HashMap<UUID, List<AccountEvent>>) importObject(ACCOUNT_EVENTS_KEY);
    }

    public AccessToken retrievePasswordToken() {
        return (AccessToken) importObject(PASSWORD_TOKEN_KEY);
    }

    public boolean removePersistedAccountData() {
        return removeObject(ACCOUNT_DATA_KEY);
    }

    public boolean removePersistedCompletedTasks() {
        return removeObject(COMPLETED_TASKS_KEY);
    }

    public boolean removePersistedAccountEvents() {
        return removeObject(ACCOUNT_EVENTS_KEY);
    }

    public boolean removePersistedPasswordToken() {
        return removeObject(PASSWORD_TOKEN_KEY);
    }
}
