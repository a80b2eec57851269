package com.pelvidor.api;

import com.pelvidor.api.requests.RequestFactory;
import com.pelvidor.api.tasks.AccountTask;
import com.pelvidor.api.tasks.AccountTaskCallback;
import com.pelvidor.api.tasks.CreateAccountTask;
import com.pelvidor.api.tasks.CreatePerformedCardioWorkoutTask;
import com.pelvidor.api.tasks.CreatePerformedStrengthWorkoutTask;
import com.pelvidor.api.tasks.CreateWeeklyFitnessGoalTask;
import com.pelvidor.api.tasks.LoginTask;
import com.pelvidor.api.tasks.LogoutTask;
import com.pelvidor.api.tasks.PasswordResetTask;
import com.pelvidor.api.tasks.ReplaceExerciserAccountTask;
import com.pelvidor.api.tasks.RetrieveFitnessProgressTask;
import com.pelvidor.api.tasks.RetrievePerformedWorkoutsTask;
import com.pelvidor.api.tasks.RetrievePointAwardsTask;
import com.pelvidor.api.tasks.RetrieveProgressBadgeAwardsTask;
import com.pelvidor.api.tasks.RetrieveProgressBadgesTask;
import com.pelvidor.api.tasks.RetrieveWeeklyFitnessGoalsTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;

/**
 * This class is responsible for maintaining and executing tasks that perform some
 * action on the current ExerciserAccount.
 *
 * Tasks are executed in FIFO order.  Logout tasks also clear out all other
 * pending tasks.
 *
 */
public class AccountTaskExecutor extends EventSource<AccountEventListener, AccountEvent>
{
   private final AccountManagerStateStore          m_stateStore;
   private final AccountData                       m_accountData;
   /**
    * The head of this queue is the task currently executing, and every other entry is pending. The
    * head stays queued until its callback calls executeNextTask, which removes it.
    */
   private final Queue<AccountTask>                m_tasks;
   /**
    * Ids of finished tasks, whatever their outcome. The set is loaded from the state store, so ids
    * from an earlier session still report COMPLETED. Nothing here removes entries, so it grows
    * with every task.
    */
   private final HashSet<UUID>                     m_completedTasks;
   /**
    * Every event each task posted, keyed by task id and kept in posting order. It is restored from
    * the state store and persisted back to it.
    */
   private final HashMap<UUID, List<AccountEvent>> m_accountEvents;
   private final RequestFactory                    m_requestFactory;
   private final ProgressBadgeDatabase             m_progressBadgeDatabase;
   
   /**
    * @param accountData a reference to the account data from the @AccountManager instance
    * @param store a reference to the @AccountManagerStateStore instance that @AccountManager is using
    * @param progressBadgeDatabase a reference to the @ProgressBadgeDatabase instance that @AccountManager is using
    */
   public AccountTaskExecutor(AccountData accountData, AccountManagerStateStore store, ProgressBadgeDatabase progressBadgeDatabase)
   {
      // m_stateStore must be assigned before the retrieve and restore calls below, because they
      // read it.
      m_stateStore = store;
      m_accountData = accountData;
      m_tasks = new LinkedList<AccountTask>();
      m_completedTasks = retrieveCompletedTasks();
      m_accountEvents = retrieveAccountEvents();
      m_requestFactory = new RequestFactory();
      m_progressBadgeDatabase = progressBadgeDatabase;
      restorePasswordToken();
   }
   
   /**
    * Creates a new account for an Exerciser.
    *
    * @param exerciser an @Exerciser instance
    * @param password the account password
    * @return the id associated with the execution of this task
    */
   public UUID createAccount(Exerciser exerciser, String password)
   {
      CreateAccountTask task = new CreateAccountTask(exerciser, password);
      task.setAccountData(m_accountData);
      task.setRequestFactory(m_requestFactory);
      task.setCallback(new AccountTaskCallback()
      {
         @Override
         public void handleTaskCompleted(UUID taskId, ErrorCode errorCode)
         {
            // The event is stored and delivered before executeNextTask runs. A listener that
            // schedules a task from here therefore sees it queued behind this one rather than
            // started at once, and the event is included when data is persisted after the queue
            // drains.
            if (errorCode == ErrorCode.SUCCESS)
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.ACCOUNT_CREATED, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            else
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.ACCOUNT_CREATION_FAILED, taskId, errorCode);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            // Every task callback must end with exactly one executeNextTask. It removes this task
            // from the head and starts the next one, so skipping it stalls the queue, and calling
            // it twice drops a task that never ran.
            AccountTaskExecutor.this.executeNextTask();
         }
      });
      scheduleTask(task);
      return task.getId();
   }

   /**
    * Signs in to an account, specified by the credentials
    *
    * @param username the email address of the account
    * @param password the account password
    * @return the id associated with the execution of this task
    */
   public UUID signIn(String username, String password)
   {
      LoginTask task = new LoginTask(username, password);
      task.setAccountData(m_accountData);
      task.setRequestFactory(m_requestFactory);
      task.setCallback(new AccountTaskCallback()
      {
         @Override
         public void handleTaskCompleted(UUID taskId, ErrorCode errorCode)
         {
            if (errorCode == ErrorCode.SUCCESS)
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.SIGNED_IN, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            else
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.SIGN_IN_FAILED, taskId, errorCode);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            AccountTaskExecutor.this.executeNextTask();
         }
      });
      scheduleTask(task);
      return task.getId();
   }

   /**
    * Signs out of the current account.  This method also clears the
    * task list of all pending tasks (all tasks not yet started)
    *
    * @return the id associated with the execution of this task
    */
   public UUID signOut()
   {
      LogoutTask task = new LogoutTask();
      task.setAccountData(m_accountData);
      task.setRequestFactory(m_requestFactory);
      task.setCallback(new AccountTaskCallback()
      {
         @Override
         public void handleTaskCompleted(UUID taskId, ErrorCode errorCode)
         {
            if (errorCode == ErrorCode.SUCCESS)
            {
               // If nothing was scheduled after this task, the queue now drains. If AccountManager
               // then reports no signed-in account, the stored account data, events, completed ids
               // and token are removed.
               AccountEvent event = new AccountEvent(AccountEvent.Type.SIGNED_OUT, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            else
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.SIGN_OUT_FAILED, taskId, errorCode);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            AccountTaskExecutor.this.executeNextTask();
         }
      });

      // clear the task list
      clearAllPendingTasks();

      // Clearing comes before scheduling so that the logout task itself is not discarded. The
      // executing head is kept because its callback still polls the head, so the logout runs next,
      // or at once if the queue was empty. Discarded tasks never run, post no events and report
      // NON_EXISTENT.
      scheduleTask(task);
      return task.getId();
   }

   /**
    * Creates a request for the server to send a password reset email
    * for the account associated with the email
    *
    * @param email the email associated with the account
    * @param locale the locale to set for the locale-specific reset page
    * @return the id associated with the execution of this task
    */
   public UUID createPasswordResetRequest(String email, String locale)
   {
      PasswordResetTask task = new PasswordResetTask(email, locale);
      task.setAccountData(m_accountData);
      task.setRequestFactory(m_requestFactory);
      task.setCallback(new AccountTaskCallback()
      {
         @Override
         public void handleTaskCompleted(UUID taskId, ErrorCode errorCode)
         {
            if (errorCode == ErrorCode.SUCCESS)
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.PASSWORD_RESET_REQUESTED, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            else
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.PASSWORD_RESET_REQUEST_FAILED, taskId, errorCode);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            AccountTaskExecutor.this.executeNextTask();
         }
      });
      scheduleTask(task);
      return task.getId();
   }

   /**
    * Create a Weekly Fitness Goal with the specified goal data
    *
    * @param goal the WeeklyFitnessGoal from which to create the new one
    * @return the id associated with the execution of this task
    */
   public UUID createWeeklyFitnessGoal(WeeklyFitnessGoal goal)
   {
      CreateWeeklyFitnessGoalTask task = new CreateWeeklyFitnessGoalTask(goal);
      task.setAccountData(m_accountData);
      task.setRequestFactory(m_requestFactory);
      task.setCallback(new AccountTaskCallback()
      {
         @Override
         public void handleTaskCompleted(UUID taskId, ErrorCode errorCode)
         {
            if (errorCode == ErrorCode.SUCCESS)
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.WEEKLY_FITNESS_GOAL_CREATED, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            else
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.WEEKLY_FITNESS_GOAL_CREATION_FAILED, taskId, errorCode);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            AccountTaskExecutor.this.executeNextTask();
         }
      });
      scheduleTask(task);
      return task.getId();
   }

   /**
    * Queues a retrieval of fitness progress and returns the task id at once.
    */
   public UUID retrieveFitnessProgress()
   {
      // The calendar and locale are captured when the task is created, not when it starts. A task
      // waiting behind others therefore still uses the scheduling time.
      RetrieveFitnessProgressTask task = new RetrieveFitnessProgressTask(Calendar.getInstance(), Locale.getDefault());
      task.setAccountData(m_accountData);
      task.setRequestFactory(m_requestFactory);
      task.setCallback(new AccountTaskCallback()
      {
         @Override
         public void handleTaskCompleted(UUID taskId, ErrorCode errorCode)
         {
            if (errorCode == ErrorCode.SUCCESS)
            {
               // On success four events are posted under the same task id, in this order, and
               // getGeneratedEvents returns them in that order.
               AccountEvent event0 = new AccountEvent(AccountEvent.Type.RETRIEVED_FITNESS_PROGRESS, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event0);

               AccountEvent event1 = new AccountEvent(AccountEvent.Type.WEEKLY_FITNESS_GOAL_UPDATED, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event1);

               AccountEvent event2 = new AccountEvent(AccountEvent.Type.WEEKLY_FITNESS_PROGRESS_UPDATED, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event2);

               AccountEvent event3 = new AccountEvent(AccountEvent.Type.LIFETIME_TOTALS_UPDATED, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event3);
            }
            else
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.RETRIEVE_FITNESS_PROGRESS_FAILED, taskId, errorCode);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            AccountTaskExecutor.this.executeNextTask();
         }
      });
      scheduleTask(task);
      return task.getId();
   }

   /**
    * Create a PerformedCardioWorkout with the specified workout data
    *
    * @param workout the PerformedCardioWorkout for which to store the workout data
    * @return the id associated with the execution of this task
    */
   public UUID createPerformedCardioWorkout(PerformedCardioWorkout workout)
   {
      CreatePerformedCardioWorkoutTask task = new CreatePerformedCardioWorkoutTask(workout);
      task.setAccountData(m_accountData);
      task.setRequestFactory(m_requestFactory);
      task.setCallback(new AccountTaskCallback()
      {
         @Override
         public void handleTaskCompleted(UUID taskId, ErrorCode errorCode)
         {
            if (errorCode == ErrorCode.SUCCESS)
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.PERFORMED_CARDIO_WORKOUT_CREATED, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            else
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.CREATE_PERFORMED_CARDIO_WORKOUT_FAILED, taskId, errorCode);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            AccountTaskExecutor.this.executeNextTask();
         }
      });
      scheduleTask(task);
      return task.getId();
   }

   /**
    * Create a PerformedStrengthWorkout with the specified workout data
    *
    * @param workout the PerformedStrengthWorkout to create
    * @return the id associated with the execution of this task
    */
   public UUID createPerformedStrengthWorkout(PerformedStrengthWorkout workout)
   {
      CreatePerformedStrengthWorkoutTask task = new CreatePerformedStrengthWorkoutTask(workout);
      task.setAccountData(m_accountData);
      task.setRequestFactory(m_requestFactory);
      task.setCallback(new AccountTaskCallback()
      {
         @Override
         public void handleTaskCompleted(UUID taskId, ErrorCode errorCode)
         {
            if (errorCode == ErrorCode.SUCCESS)
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.PERFORMED_STRENGTH_WORKOUT_CREATED, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            else
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.CREATE_PERFORMED_STRENGTH_WORKOUT_FAILED, taskId, errorCode);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            AccountTaskExecutor.this.executeNextTask();
         }
      });
      scheduleTask(task);
      return task.getId();
   }

   /**
    * Retrieve PerformedWorkouts (all types)
    *
    * @return the id associated with the execution of this task
    */
   public UUID retrievePerformedWorkouts()
   {
      RetrievePerformedWorkoutsTask task = new RetrievePerformedWorkoutsTask();
      task.setAccountData(m_accountData);
      task.setRequestFactory(m_requestFactory);
      task.setCallback(new AccountTaskCallback()
      {
         @Override
         public void handleTaskCompleted(UUID taskId, ErrorCode errorCode)
         {
            if (errorCode == ErrorCode.SUCCESS)
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.PERFORMED_WORKOUTS_UPDATED, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            else
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.PERFORMED_WORKOUTS_UPDATE_FAILED, taskId, errorCode);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            AccountTaskExecutor.this.executeNextTask();
         }
      });
      scheduleTask(task);
      return task.getId();
   }

   /**
    * Retrieves all WeeklyFitnessGoals for the current Exerciser
    *
    * @return the id associated with the execution of this task
    */
   public UUID retrieveWeeklyFitnessGoals()
   {
      RetrieveWeeklyFitnessGoalsTask task = new RetrieveWeeklyFitnessGoalsTask();
      task.setAccountData(m_accountData);
      task.setRequestFactory(m_requestFactory);
      task.setCallback(new AccountTaskCallback()
      {
         @Override
         public void handleTaskCompleted(UUID taskId, ErrorCode errorCode)
         {
            if (errorCode == ErrorCode.SUCCESS)
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.WEEKLY_FITNESS_GOALS_UPDATED, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            else
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.WEEKLY_FITNESS_GOALS_UPDATE_FAILED, taskId, errorCode);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            AccountTaskExecutor.this.executeNextTask();
         }
      });
      scheduleTask(task);
      return task.getId();
   }

   /**
    * Queues a retrieval of point awards and returns the task id at once.
    */
   public UUID retrievePointAwards()
   {
      RetrievePointAwardsTask task = new RetrievePointAwardsTask();
      task.setAccountData(m_accountData);
      task.setRequestFactory(m_requestFactory);
      task.setCallback(new AccountTaskCallback()
      {
         @Override
         public void handleTaskCompleted(UUID taskId, ErrorCode errorCode)
         {
            if (errorCode == ErrorCode.SUCCESS)
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.POINT_AWARDS_UPDATED, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            else
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.POINT_AWARDS_UPDATE_FAILED, taskId, errorCode);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            AccountTaskExecutor.this.executeNextTask();
         }

      });
      scheduleTask(task);
      return task.getId();
   }

   /**
    * Retrieves ProgressBadges available to Exerciser
    *
    * @return the id associated with the execution of this task
    */
   public UUID retrieveBadges()
   {
      RetrieveProgressBadgesTask task = new RetrieveProgressBadgesTask(Locale.getDefault(), null, m_progressBadgeDatabase);
      task.setAccountData(m_accountData);
      task.setRequestFactory(m_requestFactory);
      task.setCallback(new AccountTaskCallback()
      {
         @Override
         public void handleTaskCompleted(UUID taskId, ErrorCode errorCode)
         {
            if (errorCode == ErrorCode.SUCCESS)
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.BADGES_UPDATED, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            else
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.BADGES_UPDATE_FAILED, taskId, errorCode);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            AccountTaskExecutor.this.executeNextTask();
         }
      });
      scheduleTask(task);
      return task.getId();
   }

   /**
    * Retrieves badges that Exerciser has already earned
    *
    * @return the id associated with the execution of this task
    */
   public UUID retrieveBadgeAwards()
   {
      RetrieveProgressBadgeAwardsTask task = new RetrieveProgressBadgeAwardsTask(Locale.getDefault(), null, null);
      task.setAccountData(m_accountData);
      task.setRequestFactory(m_requestFactory);
      task.setCallback(new AccountTaskCallback()
      {
         @Override
         public void handleTaskCompleted(UUID taskId, ErrorCode errorCode)
         {
            if (errorCode == ErrorCode.SUCCESS)
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.BADGE_AWARDS_UPDATED, taskId);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            else
            {
               AccountEvent event = new AccountEvent(AccountEvent.Type.BADGE_AWARDS_UPDATE_FAILED, taskId, errorCode);
               AccountTaskExecutor.this.postEvent(taskId, event);
            }
            AccountTaskExecutor.this.executeNextTask();
         }
      });
      scheduleTask(task);
      return task.getId();
   }
   
   
   public UUID replaceExerciserAccount(Exerciser exerciser)
   {
       ReplaceExerciserAccountTask task = new ReplaceExerciserAccountTask(exerciser);
       task.setAccountData(m_accountData);
       task.setRequestFactory(m_requestFactory);
       task.setCallback(new AccountTaskCallback()
       {
           @Override
           public void handleTaskCompleted(UUID taskId, ErrorCode errorCode)
           {
               if (errorCode == ErrorCode.SUCCESS)
               {
                   AccountEvent event = new AccountEvent(AccountEvent.Type.EXERCISER_ACCOUNT_REPLACED, taskId);
                   AccountTaskExecutor.this.postEvent(taskId, event);
               }
               else
               {
                   AccountEvent event = new AccountEvent(AccountEvent.Type.EXERCISER_ACCOUNT_REPLACEMENT_FAILED, taskId, errorCode);
                   AccountTaskExecutor.this.postEvent(taskId, event);
               }
               AccountTaskExecutor.this.executeNextTask();
           }
           
       });
       scheduleTask(task);
       return task.getId();
   }
   
   /**
    * Implements the abstract method from EventSource
    */
   @Override
   protected void notifyListener(AccountEventListener listener, AccountEvent event)
   {
      listener.processAccountEvent(event);
   }

   /**
    * Stores the taskId/event pair and sends the event to all listeners
    */
   private void postEvent(UUID taskId, AccountEvent event)
   {
      // Storing before notifying lets a listener call getGeneratedEvents from processAccountEvent
      // and already see this event.
      storeAccountEvent(taskId, event);
      notifyListeners(event); // sends event off to all registered listeners
   }

   /**
    * Adds a taskId/event pair to the account events data member
    */
   private void storeAccountEvent(UUID taskId, AccountEvent event)
   {
      List<AccountEvent> events = m_accountEvents.get(taskId);
      if (events == null)
      {
         events = new ArrayList<AccountEvent>();
         m_accountEvents.put(taskId, events);
      }
      events.add(event);
   }

   /**
    * Returns a list of all events the account task with the given
    * id has posted.
    */
   public List<AccountEvent> getGeneratedEvents(UUID taskId)
   {
      List<AccountEvent> events = m_accountEvents.get(taskId);
      if (events == null)
      {
         events = new ArrayList<AccountEvent>();
      }

      // An unknown id, including one discarded by signOut, yields an empty list rather than null.
      // For a known id the result is a read-only view of the stored list, so it also shows events
      // posted later.
      return Collections.unmodifiableList(events);
   }

   /**
    * Executes the next task
    */
   private void executeNextTask()
   {
      // The finished task is taken to be the head, since only the head is executing when its
      // callback calls this. It is marked completed whether it succeeded or failed.
      if (!m_tasks.isEmpty())
      {
         // remove the completed task and add it to the hash of completed tasks
         AccountTask task = m_tasks.poll();
         m_completedTasks.add(task.getId());
      }
      // When more tasks are waiting, the next one starts now. Persistence happens only once the
      // queue is empty, so a run of queued tasks is written once, at the end.
      if (!m_tasks.isEmpty())
      {
         m_tasks.peek().execute();
      }
      else
      {
         // persist our data
         persistData();
      }
   }

   /**
    * Places a new task at the end of the schedule queue.  If no
    * tasks are currently being executed, this task gets executed with no delay
    * @param task an AccountTask instance
    */
   private void scheduleTask(AccountTask task)
   {
      m_tasks.add(task);
      // A size of one means the queue was empty and nothing is executing, so this task becomes the
      // head and starts now. Otherwise it waits until the tasks ahead of it call executeNextTask.
      if (m_tasks.size() == 1)
      {
         // start the task with no delay
         task.execute();
      }
   }

   /**
    * Returns the status of the task identified by the id parameter
    *
    * @param id the JavaUUID value associated with the task
    * @return a task status TaskState
    */
   public TaskState getTaskState(UUID id)
   {
      // Completed ids are checked first, so an id reports COMPLETED as soon as its task leaves the
      // head. An id found nowhere, whether never issued or discarded by signOut, stays
      // NON_EXISTENT.
      TaskState state = TaskState.NON_EXISTENT;
      if (m_completedTasks.contains(id))
      {
         state = TaskState.COMPLETED;
      }
      else if (!m_tasks.isEmpty())
      {
         // Only the head is executing, so any other queued match is PENDING.
         if (m_tasks.peek().getId().equals(id))
         {
            state = TaskState.IN_PROGRESS;
         }
         else
         {
            for (AccountTask task : m_tasks)
            {
               if (task.getId().equals(id))
               {
                  state = TaskState.PENDING;
                  break;
               }
            }
         }
      }
      return state;
   }

   /**
    * Checks if there's an uncompleted task of the specified task type.
    * Use the @link getTaskState method in order to query a task's status
    *
    * @param taskType the type of task
    */
   public boolean containsPendingOrActiveTask(TaskType taskType)
   {
      boolean containsTask = false;

      for (AccountTask task : m_tasks)
      {
         // This matches the exact runtime class name, so subclasses of the named class do not
         // count. The head is included, so the executing task counts as well as pending ones.
         if (task.getClass().getName().equals(taskType.getClassName()))
         {
            containsTask = true;
         }
      }

      return containsTask;
   }

   /**
    * Removes all tasks except for the one currently in progress
    */
   private void clearAllPendingTasks()
   {
      if (!m_tasks.isEmpty())
      {
         // Polling and re-adding the head keeps the executing task in place, so its callback still
         // removes the right entry. With an empty queue there is nothing to keep.
         AccountTask task = m_tasks.poll();
         m_tasks.clear();
         m_tasks.add(task);
      }
   }

   /**
    * Convenience method to persist all AccountManager data.
    * Performs each step individually, and persists or
    * removes login information, as applicable
    */
   private void persistData()
   {
      // persist account data, if loggedIn or "remove" to clear old data
      AccountManager am = AccountManager.getInstance();
      // Signed-in state is read from the AccountManager singleton when the queue drains, not when
      // the tasks were scheduled. When no account is signed in, every stored item is removed, so
      // the next constructor call restores nothing from that account.
      if (am.isSignedIn())
      {
         m_stateStore.persistAccountData(m_accountData);
         m_stateStore.persistCompletedTasks(m_completedTasks);
         m_stateStore.persistAccountEvents(m_accountEvents);
         // The token persisted is the static one held by AccountTask, which all tasks share.
         m_stateStore.persistPasswordToken(AccountTask.getPasswordAccessToken());
      }
      else
      {
         // remove old data
         m_stateStore.removePersistedAccountData();
         m_stateStore.removePersistedCompletedTasks();
         m_stateStore.removePersistedAccountEvents();
         m_stateStore.removePersistedPasswordToken();
      }
   }

   /**
    * Loads the set of completed tasks from the state store
    */
   private HashSet<UUID> retrieveCompletedTasks()
   {
      HashSet<UUID> set = m_stateStore.retrieveCompletedTasks();
      // A null from the store becomes an empty set, so the rest of the class never checks this
      // field for null.
      return (set == null) ? new HashSet<UUID>() : set;
   }

   /**
    * Loads the map of account events from the state store
    */
   private HashMap<UUID, List<AccountEvent>> retrieveAccountEvents()
   {
      HashMap<UUID, List<AccountEvent>> map = m_stateStore.retrieveAccountEvents();
      // As with completed tasks, a null from the store becomes an empty map.
      return (map == null) ? new HashMap<UUID, List<AccountEvent>>() : map;
   }
   
   /**
    * Restores the password token if it exists in the state store.
    * This method does not override the static AccountTask password access
    * token by storing the null value.
    */
   private void restorePasswordToken()
   {
      AccessToken token = m_stateStore.retrievePasswordToken();
      if (token != null)
      {
         AccountTask.restorePasswordToken(token);
      }
   }
}
