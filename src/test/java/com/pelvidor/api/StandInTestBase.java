package com.pelvidor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvidor.api.requests.RequestFactory;
import com.pelvidor.api.tasks.AccountTask;
import com.pelvidor.stubs.FitnessServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Shared set-up for tests that run AccountManager against the FitnessServer stand-in: a server on
 * a free port, a fresh AccountManager singleton on a temporary folder and an empty password token.
 */
public abstract class StandInTestBase {
    protected static final String PASSWORD = "secret12";

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();
    protected FitnessServer m_server;

    @Before
    public void startServer() throws Exception {
        m_server = FitnessServer.start(0);
        System.setProperty(RequestFactory.SERVER_URL_PROPERTY, "http://localhost:" + m_server.getPort());
        AccountManager.setPersistentFileSystem(name -> {
            File dir = new File(m_folder.getRoot(), name);
            dir.mkdirs();
            return dir;
        });
        AccountTask.restorePasswordToken(new AccessToken());
        newAccountManager();
    }

    @After
    public void stopServer() throws InterruptedException {
        // Tasks still queued finish here, so that none reaches a later test's AccountManager.
        awaitTasks();
        m_server.stop();
    }

    /** Runs the main looper until no AccountManager task is pending or active. */
    protected static void awaitTasks() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (TaskType type : TaskType.values())
                busy |= AccountManager.getInstance().containsPendingOrActiveTask(type);
            assertTrue("tasks did not finish", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }

    /** Drops the singleton, so that getInstance() builds a new AccountManager on the same files. */
    protected static AccountManager newAccountManager() throws Exception {
        Field instance = AccountManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        return AccountManager.getInstance();
    }

    /** The AccountData that the current AccountManager serves its queries from. */
    protected static AccountData accountData() throws Exception {
        Field data = AccountManager.class.getDeclaredField("m_accountData");
        data.setAccessible(true);
        return (AccountData) data.get(AccountManager.getInstance());
    }

    /** Runs the main looper until the task has posted its events, and returns the first one. */
    protected static AccountEvent await(UUID taskId) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (AccountManager.getInstance().getGeneratedEvents(taskId).isEmpty()) {
            assertTrue("task did not finish", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return AccountManager.getInstance().getGeneratedEvents(taskId).get(0);
    }

    protected static Exerciser exerciser(String email, String displayName) {
        Exerciser exerciser = new Exerciser();
        exerciser.setEmail(email);
        exerciser.setDisplayName(displayName);
        exerciser.setBirthdate(new GregorianCalendar(1980, GregorianCalendar.MARCH, 7));
        exerciser.setLocale("en_US");
        return exerciser;
    }

    /** Creates an account on the stand-in and signs in with it, as the app does. */
    protected static void signUp(String email) throws InterruptedException {
        AccountManager accountManager = AccountManager.getInstance();
        assertEquals(AccountEvent.Type.ACCOUNT_CREATED, await(accountManager.createAccount(exerciser(email, "Ann"), PASSWORD)).getType());
        assertEquals(AccountEvent.Type.SIGNED_IN, await(accountManager.signIn(email, PASSWORD)).getType());
    }
}
