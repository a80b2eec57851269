/*
 * Lists the workout types the API knows and tags each with one of three categories, which
 * getCategory returns; PerformedWorkout subclasses report one of these through getType. Entries in
 * the cardio block use CARDIO, and those in the strength, free-exercise, core and lower-body
 * blocks all use STRENGTH. The last four constants use FE. No method lists the types in a
 * category, so callers filter values() by getCategory.
 */
package com.pelvidor.api;

import java.io.Serializable;

/**
 * Represents the types of workouts which can be performed.
 *
 */
public enum PerformedWorkoutType implements Serializable
{
    // CARDIO_WORKOUTS begin
    //
    ADAPTIVEMOTIONTRAINER(Category.CARDIO),
    /**
     * Declaration order fixes ordinal() and the order of values(), so a constant inserted here
     * moves the ordinal of this and every later entry. Java serialization writes an enum constant
     * by name, so reordering leaves stored objects readable but renaming a constant does not.
     */
    ARCTRAINER(Category.CARDIO),
    CLIMBER(Category.CARDIO),
    CLIMBMILL(Category.CARDIO),
    CROSSOVER(Category.CARDIO),
    ELLIPTICAL(Category.CARDIO),
    CRANKCYCLE(Category.CARDIO),
    RECUMBENTBIKE(Category.CARDIO),
    ROWER(Category.CARDIO),
    SPINCYCLE(Category.CARDIO),
    STEPMILL(Category.CARDIO),
    STEPPER(Category.CARDIO),
    SUMMITTRAINER(Category.CARDIO),
    SYNCHRO(Category.CARDIO),
    TREADMILL(Category.CARDIO),
    UPRIGHTBIKE(Category.CARDIO),
    AEROBICS(Category.CARDIO),
    CIRCUITTRAINING(Category.CARDIO),
    KICKBOXING(Category.CARDIO),
    PILATES(Category.CARDIO),
    YOGA(Category.CARDIO),
    ZUMBA(Category.CARDIO),
    CYCLING(Category.CARDIO),
    STRENGTHTRAINING(Category.CARDIO),
    TAICHI(Category.CARDIO),
    WATERAEROBICS(Category.CARDIO),
    AIKIDO(Category.CARDIO),
    ALPINESKIING(Category.CARDIO),
    BACKPACKING(Category.CARDIO),
    BADMINTON(Category.CARDIO),
    BALLROOMDANCING(Category.CARDIO),
    BASEBALL(Category.CARDIO),
    BASKETBALL(Category.CARDIO),
    BICYCLING(Category.CARDIO),
    BOOTCAMP(Category.CARDIO),
    BOWLING(Category.CARDIO),
    BOXING(Category.CARDIO),
    CALISTHENICS(Category.CARDIO),
    CANOEING(Category.CARDIO),
    CLIMBING(Category.CARDIO),
    CRICKET(Category.CARDIO),
    CROSSCOUNTRYSKIING(Category.CARDIO),
    CROSSFIT(Category.CARDIO),
    DANCING(Category.CARDIO),
    DIVING(Category.CARDIO),
    FENCING(Category.CARDIO),
    FOOTBALL(Category.CARDIO),
    FRISBEE(Category.CARDIO),
    GOLF(Category.CARDIO),
    GYMNASTICS(Category.CARDIO),
    HANDBALL(Category.CARDIO),
    HIKING(Category.CARDIO),
    HOCKEY(Category.CARDIO),
    HORSEBACKRIDING(Category.CARDIO),
    HOUSEWORK(Category.CARDIO),
    ICESKATING(Category.CARDIO),
    JAZZERCISE(Category.CARDIO),
    JOGGING(Category.CARDIO),
    JUDO(Category.CARDIO),
    JUMPINGROPE(Category.CARDIO),
    KARATE(Category.CARDIO),
    KAYAKING(Category.CARDIO),
    KICKBALL(Category.CARDIO),
    KITEBOARDING(Category.CARDIO),
    LACROSSE(Category.CARDIO),
    MARTIALARTS(Category.CARDIO),
    MOUNTAINBIKING(Category.CARDIO),
    MOUNTAINEERING(Category.CARDIO),
    ORIENTEERING(Category.CARDIO),
    PADDLEBOARDING(Category.CARDIO),
    RACQUETBALL(Category.CARDIO),
    ROCKCLIMBING(Category.CARDIO),
    ROLLERBLADING(Category.CARDIO),
    /**
     * ROWING, ROWER and the strength block's ROW are separate constants with separate categories;
     * valueOf matches only the exact, case-sensitive name, so one cannot stand in for another.
     */
    ROWING(Category.CARDIO),
    RUGBY(Category.CARDIO),
    RUNNING(Category.CARDIO),
    SCUBA(Category.CARDIO),
    SKATING(Category.CARDIO),
    SKIING(Category.CARDIO),
    SNORKELING(Category.CARDIO),
    SNOWBOARDING(Category.CARDIO),
    SNOWSHOEING(Category.CARDIO),
    SOCCER(Category.CARDIO),
    SOFTBALL(Category.CARDIO),
    SQUASH(Category.CARDIO),
    STEPAEROBICS(Category.CARDIO),
    SURFING(Category.CARDIO),
    SWIMMING(Category.CARDIO),
    TAEKWONDO(Category.CARDIO),
    TELEMARK(Category.CARDIO),
    TENNIS(Category.CARDIO),
    TRACKANDFIELD(Category.CARDIO),
    TRAILRUNNING(Category.CARDIO),
    TREKKING(Category.CARDIO),
    VOLLEYBALL(Category.CARDIO),
    WAKEBOARDING(Category.CARDIO),
    WALKING(Category.CARDIO),
    WATERPOLO(Category.CARDIO),
    WATERSKIING(Category.CARDIO),
    WINDSURFING(Category.CARDIO),
    WRESTLING(Category.CARDIO),
    YARDWORK(Category.CARDIO),
    STAIRCLIMBING(Category.CARDIO),
    //
    // CARDIO_WORKOUTS end
    //
    // STRENGTH_WORKOUTS begin
    //
    ABDOMINAL(Category.STRENGTH),
    ANGLEDLEGPRESS(Category.STRENGTH),
    ARMCURL(Category.STRENGTH),
    ARMEXTENSION(Category.STRENGTH),
    BACKEXTENSION(Category.STRENGTH),
    BENCHPRESS(Category.STRENGTH),
    BICEPCURL(Category.STRENGTH),
    CALFEXTENSION(Category.STRENGTH),
    CHESTPRESS(Category.STRENGTH),
    DIP(Category.STRENGTH),
    CHINASSIST(Category.STRENGTH),
    FLY(Category.STRENGTH),
    REARDELT(Category.STRENGTH),
    GLUTEEXTENSION(Category.STRENGTH),
    HACKSLIDE(Category.STRENGTH),
    HACKSQUAT(Category.STRENGTH),
    HIPABDUCTION(Category.STRENGTH),
    INCLINEPRESS(Category.STRENGTH),
    INNERTHIGH(Category.STRENGTH),
    INNERPULL(Category.STRENGTH),
    LATERALPULLDOWN(Category.STRENGTH),
    LATERALRAISE(Category.STRENGTH),
    LEGEXTENSION(Category.STRENGTH),
    LEGPRESS(Category.STRENGTH),
    OUTERTHIGH(Category.STRENGTH),
    OVERHEADPRESS(Category.STRENGTH),
    PRONELEGCURL(Category.STRENGTH),
    PULLDOWN(Category.STRENGTH),
    PECFLY(Category.STRENGTH),
    ROTARYTORSO(Category.STRENGTH),
    ROW(Category.STRENGTH),
    SEATEDCALF(Category.STRENGTH),
    SEATEDDIP(Category.STRENGTH),
    SEATEDLEGCURL(Category.STRENGTH),
    /**
     * CALFRAISE here and CALFRAISES in the lower-body block are distinct constants, both STRENGTH,
     * and nothing in this enum treats them as the same exercise.
     */
    CALFRAISE(Category.STRENGTH),
    LEGCURL(Category.STRENGTH),
    LOWROW(Category.STRENGTH),
    SEATEDROW(Category.STRENGTH),
    SHOULDERPRESS(Category.STRENGTH),
    SMITHPRESS(Category.STRENGTH),
    STANDINGCALF(Category.STRENGTH),
    SUPERSQUAT(Category.STRENGTH),
    TORSOROTATION(Category.STRENGTH),
    TRICEPEXTENSION(Category.STRENGTH),
    TRICEPPRESS(Category.STRENGTH),
    /**
     * REARDELTPECFLY, FLYREARDELT and DIPCHINASSIST are constants of their own, not combinations
     * of FLY, REARDELT, DIP or CHINASSIST; nothing here links them, so code grouping related
     * exercises must list each one.
     */
    REARDELTPECFLY(Category.STRENGTH),
    FLYREARDELT(Category.STRENGTH),
    DIPCHINASSIST(Category.STRENGTH),
    //
    // STRENGTH_WORKOUTS end
    //
    // FREE_EXERCISE_WORKOUTS begin
    //
    BEARCRAWL(Category.STRENGTH),
    /**
     * This block, and the core and lower-body blocks below, also return STRENGTH, so getCategory
     * alone cannot tell them from the strength block above; the block boundaries exist only in the
     * comments.
     */
    BURPEES(Category.STRENGTH),
    DONKEYKICKS(Category.STRENGTH),
    JUMPINGJACKS(Category.STRENGTH),
    INCHWORM(Category.STRENGTH),
    PLANKS(Category.STRENGTH),
    PLANKSTOPUSHUPS(Category.STRENGTH),
    PLYOMETRICPUSHUPS(Category.STRENGTH),
    PRONEWALKOUTS(Category.STRENGTH),
    MOUNTAINCLIMBERS(Category.STRENGTH),
    TUCKJUMPS(Category.STRENGTH),
    ARMCIRCLES(Category.STRENGTH),
    LSIT(Category.STRENGTH),
    PULLUPS(Category.STRENGTH),
    PUSHUPS(Category.STRENGTH),
    TRICEPDIPS(Category.STRENGTH),
    //
    // FREE_EXERCISE_WORKOUTS end
    //
    // CORE_WORKOUTS begin
    //
    ABDOMINALPRESSSINGLELEG(Category.STRENGTH),
    ABDOMINALPRESSDOUBLELEG(Category.STRENGTH),
    BICYCLECRUNCHES(Category.STRENGTH),
    CRUNCHES(Category.STRENGTH),
    DYNAMICPRONEPLANKS(Category.STRENGTH),
    FLUTTERKICKS(Category.STRENGTH),
    JACKKNIVES(Category.STRENGTH),
    PIKES(Category.STRENGTH),
    REVERSECRUNCHES(Category.STRENGTH),
    RUSSIANTWISTS(Category.STRENGTH),
    SHOULDERBRIDGES(Category.STRENGTH),
    SIDECRUNCHES(Category.STRENGTH),
    SIDEPLANKS(Category.STRENGTH),
    SUPERMAN(Category.STRENGTH),
    UPSIDEDOWNCRUNCHES(Category.STRENGTH),
    //
    // CORE_WORKOUTS end
    //
    // LOWER_BODY_WORKOUTS begin
    //
    CALFRAISES(Category.STRENGTH),
    CHAIRSQUATPOSE(Category.STRENGTH),
    HIPRAISES(Category.STRENGTH),
    LEGLIFTS(Category.STRENGTH),
    LEGLIFTSSINGLEDEADLIFT(Category.STRENGTH),
    LEGLIFTSQUADRUPED(Category.STRENGTH),
    LUNGETOROW(Category.STRENGTH),
    LUNGECURTSY(Category.STRENGTH),
    LUNGEJUMPS(Category.STRENGTH),
    LUNGES(Category.STRENGTH),
    PISTOLSQUATS(Category.STRENGTH),
    SCISSORS(Category.STRENGTH),
    SIDEJUMPS(Category.STRENGTH),
    STEPUPS(Category.STRENGTH),
    SQUATREACHANDJUMP(Category.STRENGTH),
    SQUATS(Category.STRENGTH),
    WALKINGLUNGES(Category.STRENGTH),
    //
    // LOWER_BODY_WORKOUTS end
    //
    AMT(Category.FE),
    /**
     * TRM, EFX, XBK and AMT just above are the only constants with Category FE, so filtering
     * values() on FE yields exactly these four.
     */
    TRM(Category.FE),
    EFX(Category.FE),
    XBK(Category.FE);

    /**
     * Value provided by the Category enumeration.
     */
    private final Category m_category;

    /**
     * Provides the value of the Category enumeration.
     *
     * @return Category enumeration.
     */
    public Category getCategory()
    {
        // Never null for the constants declared here, since each one passes a Category literal.
        return m_category;
    }

    /**
     * Enum constructors are implicitly private, so categories are fixed when the class loads.
     * Because enum serialization writes only the name, m_category is not stored, and a
     * deserialized constant takes its category from the current declaration; for example, a stored
     * ROWER comes back as CARDIO.
     */
    PerformedWorkoutType(Category cat)
    {
        m_category = cat;
    }

    /**
     * Classes of workouts.
     */
    public enum Category implements Serializable
    {
        /**
         * Code outside this enum refers to this nested type as PerformedWorkoutType.Category. Its
         * declaration order likewise fixes the ordinals of these three constants.
         */
        CARDIO,
        STRENGTH,
        FE;
    }
}
