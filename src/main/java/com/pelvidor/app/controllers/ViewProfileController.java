/*
 * Fills a profile status card with the account holder's name, points, badge class and level,
 * progress within that level, age, gender, height, weight and BMI, all read from the
 * AccountManager singleton. On activation it draws the card at once from the data already held,
 * asks for a fitness-progress retrieval unless one is already pending or active, and then
 * registers for account events. Each later weekly-progress update event redraws the whole card,
 * and deactivation unregisters the listener. The nested ClassBadgeInfo turns a lifetime point
 * total into a badge tier and a percentage.
 */
package com.pelvidor.app.controllers;

import android.os.Bundle;
import android.view.View;

import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.Exerciser;
import com.pelvidor.api.LifetimeTotals;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.TaskType;
import com.pelvidor.app.fragments.StatusCardFragment;
import com.pelvidor.app.views.ViewProfileView;

import org.joda.time.DateTime;
import org.joda.time.Years;

public class ViewProfileController extends StatusCardController
    implements AccountEventListener {

    public ViewProfileController(StatusCardFragment parent) {
        super(parent);
    }
    
    /**
     * Creates the view on first call and returns the same instance afterwards; updateViewState
     * writes straight into this field, so the view must exist before onActivate runs.
     */
    public View getView() {
        
        if (m_viewProfileView == null) {
            m_viewProfileView = ViewProfileView.getInstance(getContext());
        }
        return m_viewProfileView;
    }
    
    public void onActivate(Bundle args) {
        super.onActivate(args);
        
        // Draws from whatever data the account manager already holds, so the card is filled before
        // any fresh progress arrives.
        updateViewState();
        
        AccountManager accountManager = AccountManager.getInstance();

        // The check avoids queuing a second retrieval while one is still pending or active, for
        // example when the card is quickly reactivated.
        if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_FITNESS_PROGRESS)) {
            accountManager.retrieveFitnessProgress();
        }
        
        // From here on, every account event reaches processAccountEvent until onDeactivate removes
        // this listener.
        accountManager.addListener(this);
    }

    public void onDeactivate(Bundle args) {
        super.onDeactivate(args);

        AccountManager accountManager = AccountManager.getInstance();

        // Keeps an inactive card from being redrawn by later account events.
        accountManager.removeListener(this);
    }
    
    //--------------------------------------------------------------------------
    //
    // AccountEventListener interface

    @Override
    public void processAccountEvent(AccountEvent event) {
        
        AccountEvent.Type eventType = event.getType();
        
        // Only weekly fitness progress updates trigger a redraw; every other event type is
        // ignored.
        if (eventType == AccountEvent.Type.WEEKLY_FITNESS_PROGRESS_UPDATED) {
            
            updateViewState();
        }
    }

    //--------------------------------------------------------------------------
    //
    // Private methods
    
    private void updateViewState() {
        
        AccountManager accountManager = AccountManager.getInstance();
        Exerciser exerciser = accountManager.getExerciser();
        ViewProfileView.MeasurementSystem currentSystem;

        // Any system other than US, including values added later, is shown as metric.
        if (exerciser.getMeasurementSystem() == MeasurementSystem.US) {
            
            currentSystem = ViewProfileView.MeasurementSystem.US;
        }
        else {
            
            currentSystem = ViewProfileView.MeasurementSystem.METRIC;
        }
        
        LifetimeTotals lt = accountManager.getLifetimeTotals();
        
        int points = lt.getPoints();
        
        // Worked example: 1400 lifetime points give red level two at 30 percent (see create).
        ClassBadgeInfo badgeInfo = ClassBadgeInfo.create(points); 

        m_viewProfileView.setExerciserDisplayName(exerciser.getDisplayName());
        m_viewProfileView.setPoints(points);
        m_viewProfileView.setClassAndLevel(badgeInfo.getBadgeClass(), badgeInfo.getBadgeLevel());
        m_viewProfileView.setPercentComplete(badgeInfo.getPercentComplete());
        
        // yearsBetween counts only whole years, so someone whose birthday falls tomorrow still
        // shows the lower age.
        DateTime birthdateTime = new DateTime(exerciser.getBirthdate());
        Years years = Years.yearsBetween(birthdateTime, DateTime.now());

        m_viewProfileView.setAge(years.getYears());

        ViewProfileView.Gender gender = ViewProfileView.Gender.UNDEFINED;

        // The comparison is case-sensitive; any value other than exactly M or F, lowercase
        // included, leaves the gender UNDEFINED.
        if (exerciser.getGender().equals("M")) {
            
            gender = ViewProfileView.Gender.MALE;
        }
        else if (exerciser.getGender().equals("F")) {
            
            gender = ViewProfileView.Gender.FEMALE;
        }

        m_viewProfileView.setGender(gender);
        // Height and weight are passed as stored, together with the display system chosen above.
        m_viewProfileView.setHeight(exerciser.getHeight(), currentSystem);
        m_viewProfileView.setWeight(exerciser.getWeight(), currentSystem);
        m_viewProfileView.setBmi(exerciser.getBmi());
    }
    
    //--------------------------------------------------------------------------
    //
    // Nested types
    
    private static class ClassBadgeInfo {
        
        public ViewProfileView.Class getBadgeClass() {
        
            return m_class;
        }
        
        public ViewProfileView.Level getBadgeLevel() {
        
            return m_level;
        }
        
        public int getPercentComplete() {
            
            return m_percentComplete;
        }
        
        /**
         * Walks twelve consecutive point bands and returns at the first whose upper bound exceeds
         * points. Purple levels are 250 wide (0 to 749), red 500 (750 to 2249), orange 1000 (2250
         * to 5249) and gold 2000 (5250 to 11249); 11250 or more is master at 100 percent. Within a
         * band the percentage is the integer share of the band already covered, rounded toward
         * zero, so it runs from 0 to 99. Points below zero fall into the first band with a
         * negative percentage.
         */
        public static ClassBadgeInfo create(int points) {
            
            int badgeClassWidth = 250;
            
            int minPointValue = 0;
            int maxPointValue = minPointValue + badgeClassWidth;

            ViewProfileView.Class badgeClass = ViewProfileView.Class.PURPLE;
            ViewProfileView.Level badgeLevel = ViewProfileView.Level.ONE;
            
            // Class purple.
            
            if (points < maxPointValue) {
                
                // For example, 100 points gives 100*100/250 = 40.
                int percentComplete = 100*(points - minPointValue)/badgeClassWidth;
                
                return new ClassBadgeInfo(badgeClass, badgeLevel, percentComplete);
            }
            
            badgeLevel = ViewProfileView.Level.TWO;
            
            // Each band starts exactly where the previous one ended, so the bands never overlap
            // and leave no gaps.
            minPointValue = maxPointValue;
            maxPointValue += badgeClassWidth;
            
            if (points < maxPointValue) {
                
                int percentComplete = 100*(points - minPointValue)/badgeClassWidth;
                
                return new ClassBadgeInfo(badgeClass, badgeLevel, percentComplete);
            }
            
            badgeLevel = ViewProfileView.Level.THREE;
            
            minPointValue = maxPointValue;
            maxPointValue += badgeClassWidth;
            
            if (points < maxPointValue) {
                
                int percentComplete = 100*(points - minPointValue)/badgeClassWidth;
                
                return new ClassBadgeInfo(badgeClass, badgeLevel, percentComplete);
            }
            
            // Class red
            
            badgeClassWidth = 500;
            // Example: 1400 points passes the three purple bands (upper bound 750) and the first
            // red band (1250), stopping in the second, which spans 1250 to 1749.
            minPointValue = maxPointValue;
            maxPointValue += badgeClassWidth;
            
            badgeClass = ViewProfileView.Class.RED;
            badgeLevel = ViewProfileView.Level.ONE;
            
            if (points < maxPointValue) {
                
                // For 1400 points this gives 100*(1400-1250)/500 = 30.
                int percentComplete = 100*(points - minPointValue)/badgeClassWidth;
                
                return new ClassBadgeInfo(badgeClass, badgeLevel, percentComplete);
            }
            
            badgeLevel = ViewProfileView.Level.TWO;
            
            minPointValue = maxPointValue;
            maxPointValue += badgeClassWidth;
            
            if (points < maxPointValue) {
                
                int percentComplete = 100*(points - minPointValue)/badgeClassWidth;
                
                return new ClassBadgeInfo(badgeClass, badgeLevel, percentComplete);
            }
            
            badgeLevel = ViewProfileView.Level.THREE;
            
            minPointValue = maxPointValue;
            maxPointValue += badgeClassWidth;
            
            if (points < maxPointValue) {
                
                int percentComplete = 100*(points - minPointValue)/badgeClassWidth;
                
                return new ClassBadgeInfo(badgeClass, badgeLevel, percentComplete);
            }
            
            // Class orange
            
            badgeClassWidth = 1000;
            // Orange starts at 2250, the end of the third red band.
            minPointValue = maxPointValue;
            maxPointValue += badgeClassWidth;
            
            badgeClass = ViewProfileView.Class.ORANGE;
            badgeLevel = ViewProfileView.Level.ONE;
            
            if (points < maxPointValue) {
                
                int percentComplete = 100*(points - minPointValue)/badgeClassWidth;
                
                return new ClassBadgeInfo(badgeClass, badgeLevel, percentComplete);
            }
            
            badgeLevel = ViewProfileView.Level.TWO;
            
            minPointValue = maxPointValue;
            maxPointValue += badgeClassWidth;
            
            if (points < maxPointValue) {
                
                int percentComplete = 100*(points - minPointValue)/badgeClassWidth;
                
                return new ClassBadgeInfo(badgeClass, badgeLevel, percentComplete);
            }
            
            badgeLevel = ViewProfileView.Level.THREE;
            
            minPointValue = maxPointValue;
            maxPointValue += badgeClassWidth;
            
            if (points < maxPointValue) {
                
                int percentComplete = 100*(points - minPointValue)/badgeClassWidth;
                
                return new ClassBadgeInfo(badgeClass, badgeLevel, percentComplete);
            }
            
            // Class gold
            
            badgeClassWidth = 2000;
            // Gold starts at 5250; its third level ends at 11249, the last point value below
            // master.
            minPointValue = maxPointValue;
            maxPointValue += badgeClassWidth;
            
            badgeClass = ViewProfileView.Class.GOLD;
            badgeLevel = ViewProfileView.Level.ONE;
            
            if (points < maxPointValue) {
                
                int percentComplete = 100*(points - minPointValue)/badgeClassWidth;
                
                return new ClassBadgeInfo(badgeClass, badgeLevel, percentComplete);
            }
            
            badgeLevel = ViewProfileView.Level.TWO;
            
            minPointValue = maxPointValue;
            maxPointValue += badgeClassWidth;
            
            if (points < maxPointValue) {
                
                int percentComplete = 100*(points - minPointValue)/badgeClassWidth;
                
                return new ClassBadgeInfo(badgeClass, badgeLevel, percentComplete);
            }
            
            badgeLevel = ViewProfileView.Level.THREE;
            
            minPointValue = maxPointValue;
            maxPointValue += badgeClassWidth;
            
            if (points < maxPointValue) {
                
                int percentComplete = 100*(points - minPointValue)/badgeClassWidth;
                
                return new ClassBadgeInfo(badgeClass, badgeLevel, percentComplete);
            }
            
            // Master class.
            
            return new ClassBadgeInfo(ViewProfileView.Class.MASTER, ViewProfileView.Level.ONE, 100);
        }
        
        /**
         * Private, so instances come only from create and always carry a class, level and
         * percentage from one of its bands.
         */
        private ClassBadgeInfo(ViewProfileView.Class klass, ViewProfileView.Level level,
            int percentComplete) {
            
            m_class = klass;
            m_level = level;
            m_percentComplete = percentComplete;
        }
        
        private ViewProfileView.Class m_class;
        private ViewProfileView.Level m_level;
        private int m_percentComplete;
    }
    
    //--------------------------------------------------------------------------
    //
    // Private member data
    
    private ViewProfileView m_viewProfileView = null;
}
