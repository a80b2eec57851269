/*
 * Catalogues every workout activity the app knows as enum constants. Each constant carries an int
 * label id from R.string, a body-region Category, a SubType grouping, the PerformedWorkoutType of
 * the same name, and either an array of QR code strings or null. When the class loads, Java first
 * builds the constants, then a static block sorts them by SubType into four private arrays, then a
 * second block fills an EnumMap keyed by PerformedWorkoutType; the public arrays at the end are
 * assigned from the private ones only after both blocks have run. Lookups work two ways: by QR
 * code through a linear scan, and by PerformedWorkoutType through the map. getType folds the six
 * SubTypes into the two Type values.
 */
package com.pelvidor.app;

import com.pelvidor.api.PerformedWorkoutType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Every row passes its constructor arguments in one order: label id, Category, SubType, the
 * PerformedWorkoutType of the same name, then a QR code array or null. Declaration order matters.
 * It sets the order inside each public activity array, and it decides which constant
 * getFitnessActivity(String) returns if two rows ever list the same code, because that scan stops
 * at the first match.
 */
public enum FitnessActivity {
    // CARDIO
    ADAPTIVEMOTIONTRAINER(R.string.ADAPTIVEMOTIONTRAINER, Category.NONE,     SubType.CARDIO, PerformedWorkoutType.ADAPTIVEMOTIONTRAINER, null),
    /**
     * Every cardio row uses Category.NONE and no QR codes, so these activities are found only by
     * SubType or by PerformedWorkoutType, never by a scanned code.
     */
    ARCTRAINER(R.string.ARCTRAINER,                       Category.NONE,     SubType.CARDIO, PerformedWorkoutType.ARCTRAINER, null),
    CLIMBER(R.string.CLIMBER,                             Category.NONE,     SubType.CARDIO, PerformedWorkoutType.CLIMBER, null),
    CLIMBMILL(R.string.CLIMBMILL,                         Category.NONE,     SubType.CARDIO, PerformedWorkoutType.CLIMBMILL, null),
    CRANKCYCLE(R.string.CRANKCYCLE,                       Category.NONE,     SubType.CARDIO, PerformedWorkoutType.CRANKCYCLE, null),
    CROSSOVER(R.string.CROSSOVER,                         Category.NONE,     SubType.CARDIO, PerformedWorkoutType.CROSSOVER, null),
    ELLIPTICAL(R.string.ELLIPTICAL,                       Category.NONE,     SubType.CARDIO, PerformedWorkoutType.ELLIPTICAL, null),
    RECUMBENTBIKE(R.string.RECUMBENTBIKE,                 Category.NONE,     SubType.CARDIO, PerformedWorkoutType.RECUMBENTBIKE, null),
    ROWER(R.string.ROWER,                                 Category.NONE,     SubType.CARDIO, PerformedWorkoutType.ROWER, null),
    SPINCYCLE(R.string.SPINCYCLE,                         Category.NONE,     SubType.CARDIO, PerformedWorkoutType.SPINCYCLE, null),
    STEPMILL(R.string.STEPMILL,                           Category.NONE,     SubType.CARDIO, PerformedWorkoutType.STEPMILL, null),
    STEPPER(R.string.STEPPER,                             Category.NONE,     SubType.CARDIO, PerformedWorkoutType.STEPPER, null),
    SUMMITTRAINER(R.string.SUMMITTRAINER,                 Category.NONE,     SubType.CARDIO, PerformedWorkoutType.SUMMITTRAINER, null),
    SYNCHRO(R.string.SYNCHRO,                             Category.NONE,     SubType.CARDIO, PerformedWorkoutType.SYNCHRO, null),
    TREADMILL(R.string.TREADMILL,                         Category.NONE,     SubType.CARDIO, PerformedWorkoutType.TREADMILL, null),
    UPRIGHTBIKE(R.string.UPRIGHTBIKE,                     Category.NONE,     SubType.CARDIO, PerformedWorkoutType.UPRIGHTBIKE, null),

    // Sports and fitness
    AEROBICS(R.string.AEROBICS,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.AEROBICS, null),
    /**
     * Sports and fitness rows also use Category.NONE with a null code array. getType still reports
     * them as Type.CARDIO, yet the static block puts them in their own array, separate from
     * cardioActivities.
     */
    CIRCUITTRAINING(R.string.CIRCUITTRAINING,                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.CIRCUITTRAINING, null),
    KICKBOXING(R.string.KICKBOXING,                                 Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.KICKBOXING, null),
    PILATES(R.string.PILATES,                                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.PILATES, null),
    YOGA(R.string.YOGA,                                             Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.YOGA, null),
    ZUMBA(R.string.ZUMBA,                                           Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.ZUMBA, null),
    CYCLING(R.string.CYCLING,                                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.CYCLING, null),
    STRENGTHTRAINING(R.string.STRENGTHTRAINING,                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.STRENGTHTRAINING, null),
    TAICHI(R.string.TAICHI,                                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.TAICHI, null),
    WATERAEROBICS(R.string.WATERAEROBICS,                           Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.WATERAEROBICS, null),
    AIKIDO(R.string.AIKIDO,                                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.AIKIDO, null),
    ALPINESKIING(R.string.ALPINESKIING,                             Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.ALPINESKIING, null),
    BACKPACKING(R.string.BACKPACKING,                               Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.BACKPACKING, null),
    BADMINTON(R.string.BADMINTON,                                   Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.BADMINTON, null),
    BALLROOMDANCING(R.string.BALLROOMDANCING,                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.BALLROOMDANCING, null),
    BASEBALL(R.string.BASEBALL,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.BASEBALL, null),
    BASKETBALL(R.string.BASKETBALL,                                 Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.BASKETBALL, null),
    BICYCLING(R.string.BICYCLING,                                   Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.BICYCLING, null),
    BOOTCAMP(R.string.BOOTCAMP,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.BOOTCAMP, null),
    BOWLING(R.string.BOWLING,                                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.BOWLING, null),
    BOXING(R.string.BOXING,                                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.BOXING, null),
    CALISTHENICS(R.string.CALISTHENICS,                             Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.CALISTHENICS, null),
    CANOEING(R.string.CANOEING,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.CANOEING, null),
    CLIMBING(R.string.CLIMBING,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.CLIMBING, null),
    CRICKET(R.string.CRICKET,                                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.CRICKET, null),
    CROSSCOUNTRYSKIING(R.string.CROSSCOUNTRYSKIING,                 Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.CROSSCOUNTRYSKIING, null),
    CROSSFIT(R.string.CROSSFIT,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.CROSSFIT, null),
    DANCING(R.string.DANCING,                                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.DANCING, null),
    DIVING(R.string.DIVING,                                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.DIVING, null),
    FENCING(R.string.FENCING,                                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.FENCING, null),
    FOOTBALL(R.string.FOOTBALL,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.FOOTBALL, null),
    FRISBEE(R.string.FRISBEE,                                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.FRISBEE, null),
    GOLF(R.string.GOLF,                                             Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.GOLF, null),
    GYMNASTICS(R.string.GYMNASTICS,                                 Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.GYMNASTICS, null),
    HANDBALL(R.string.HANDBALL,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.HANDBALL, null),
    HIKING(R.string.HIKING,                                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.HIKING, null),
    HOCKEY(R.string.HOCKEY,                                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.HOCKEY, null),
    HORSEBACKRIDING(R.string.HORSEBACKRIDING,                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.HORSEBACKRIDING, null),
    HOUSEWORK(R.string.HOUSEWORK,                                   Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.HOUSEWORK, null),
    ICESKATING(R.string.ICESKATING,                                 Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.ICESKATING, null),
    JAZZERCISE(R.string.JAZZERCISE,                                 Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.JAZZERCISE, null),
    JOGGING(R.string.JOGGING,                                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.JOGGING, null),
    JUDO(R.string.JUDO,                                             Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.JUDO, null),
    JUMPINGROPE(R.string.JUMPINGROPE,                               Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.JUMPINGROPE, null),
    KARATE(R.string.KARATE,                                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.KARATE, null),
    KAYAKING(R.string.KAYAKING,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.KAYAKING, null),
    KICKBALL(R.string.KICKBALL,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.KICKBALL, null),
    KITEBOARDING(R.string.KITEBOARDING,                             Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.KITEBOARDING, null),
    LACROSSE(R.string.LACROSSE,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.LACROSSE, null),
    MARTIALARTS(R.string.MARTIALARTS,                               Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.MARTIALARTS, null),
    MOUNTAINBIKING(R.string.MOUNTAINBIKING,                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.MOUNTAINBIKING, null),
    MOUNTAINEERING(R.string.MOUNTAINEERING,                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.MOUNTAINEERING, null),
    ORIENTEERING(R.string.ORIENTEERING,                             Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.ORIENTEERING, null),
    PADDLEBOARDING(R.string.PADDLEBOARDING,                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.PADDLEBOARDING, null),
    RACQUETBALL(R.string.RACQUETBALL,                               Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.RACQUETBALL, null),
    ROCKCLIMBING(R.string.ROCKCLIMBING,                             Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.ROCKCLIMBING, null),
    ROLLERBLADING(R.string.ROLLERBLADING,                           Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.ROLLERBLADING, null),
    ROWING(R.string.ROWING,                                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.ROWING, null),
    RUGBY(R.string.RUGBY,                                           Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.RUGBY, null),
    RUNNING(R.string.RUNNING,                                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.RUNNING, null),
    SCUBA(R.string.SCUBA,                                           Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.SCUBA, null),
    SKATING(R.string.SKATING,                                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.SKATING, null),
    SKIING(R.string.SKIING,                                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.SKIING, null),
    SNORKELING(R.string.SNORKELING,                                 Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.SNORKELING, null),
    SNOWBOARDING(R.string.SNOWBOARDING,                             Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.SNOWBOARDING, null),
    SNOWSHOEING(R.string.SNOWSHOEING,                               Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.SNOWSHOEING, null),
    SOCCER(R.string.SOCCER,                                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.SOCCER, null),
    SOFTBALL(R.string.SOFTBALL,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.SOFTBALL, null),
    SQUASH(R.string.SQUASH,                                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.SQUASH, null),
    STEPAEROBICS(R.string.STEPAEROBICS,                             Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.STEPAEROBICS, null),
    SURFING(R.string.SURFING,                                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.SURFING, null),
    SWIMMING(R.string.SWIMMING,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.SWIMMING, null),
    TAEKWONDO(R.string.TAEKWONDO,                                   Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.TAEKWONDO, null),
    TELEMARK(R.string.TELEMARK,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.TELEMARK, null),
    TENNIS(R.string.TENNIS,                                         Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.TENNIS, null),
    TRACKANDFIELD(R.string.TRACKANDFIELD,                           Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.TRACKANDFIELD, null),
    TRAILRUNNING(R.string.TRAILRUNNING,                             Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.TRAILRUNNING, null),
    TREKKING(R.string.TREKKING,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.TREKKING, null),
    VOLLEYBALL(R.string.VOLLEYBALL,                                 Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.VOLLEYBALL, null),
    WAKEBOARDING(R.string.WAKEBOARDING,                             Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.WAKEBOARDING, null),
    WALKING(R.string.WALKING,                                       Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.WALKING, null),
    WATERPOLO(R.string.WATERPOLO,                                   Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.WATERPOLO, null),
    WATERSKIING(R.string.WATERSKIING,                               Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.WATERSKIING, null),
    WINDSURFING(R.string.WINDSURFING,                               Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.WINDSURFING, null),
    WRESTLING(R.string.WRESTLING,                                   Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.WRESTLING, null),
    YARDWORK(R.string.YARDWORK,                                     Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.YARDWORK, null),
    STAIRCLIMBING(R.string.STAIRCLIMBING,                           Category.NONE, SubType.SPORTSANDFITNESS, PerformedWorkoutType.STAIRCLIMBING, null),

    // STRENGTH
    ABDOMINAL(R.string.ABDOMINAL,              Category.CORE,  SubType.STRENGTH, PerformedWorkoutType.ABDOMINAL, new String[]{"http://www.precor.com/VSL01"}),
    /**
     * Strength rows are the only ones here that carry QR code arrays, and not all of them do. A
     * row with null can still be found by PerformedWorkoutType, but getFitnessActivity(String)
     * skips it.
     */
    ANGLEDLEGPRESS(R.string.ANGLEDLEGPRESS,    Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.ANGLEDLEGPRESS, null),
    ARMCURL(R.string.ARMCURL,                  Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.ARMCURL, null),
    ARMEXTENSION(R.string.ARMEXTENSION,        Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.ARMEXTENSION, null),
    BACKEXTENSION(R.string.BACKEXTENSION,      Category.CORE,  SubType.STRENGTH, PerformedWorkoutType.BACKEXTENSION, new String[]{"http://www.precor.com/VSL02"}),
    BENCHPRESS(R.string.BENCHPRESS,            Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.BENCHPRESS, null),
    BICEPCURL(R.string.BICEPCURL,              Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.BICEPCURL, new String[]{"http://www.precor.com/VSL03"}),
    CALFEXTENSION(R.string.CALFEXTENSION,      Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.CALFEXTENSION, null),
    /**
     * CHESTPRESS lists two codes, so scanning either one returns CHESTPRESS. The inner loop in
     * getFitnessActivity(String) checks every element of the array, not just the first.
     */
    CHESTPRESS(R.string.CHESTPRESS,            Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.CHESTPRESS, new String[]{"http://www.precor.com/VPL02", "http://www.precor.com/VSL04"}),
    DIP(R.string.DIP,                          Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.DIP, null),
    CHINASSIST(R.string.CHINASSIST,            Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.CHINASSIST, null),
    FLY(R.string.FLY,                          Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.FLY, null),
    REARDELT(R.string.REARDELT,                Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.REARDELT, null),
    GLUTEEXTENSION(R.string.GLUTEEXTENSION,    Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.GLUTEEXTENSION, new String[]{"http://www.precor.com/VSL05"}),
    HACKSLIDE(R.string.HACKSLIDE,              Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.HACKSLIDE, null),
    HACKSQUAT(R.string.HACKSQUAT,              Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.HACKSQUAT, null),
    HIPABDUCTION(R.string.HIPABDUCTION,        Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.HIPABDUCTION, null),
    /**
     * Code strings are compared exactly as written here, so any change to a literal changes which
     * scanned value matches this row.
     */
    INCLINEPRESS(R.string.INCLINEPRESS,        Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.INCLINEPRESS, new String[]{"http://www.precor.com/VPL03"}),
    INNERTHIGH(R.string.INNERTHIGH,            Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.INNERTHIGH, new String[]{"http://www.precor.com/VSL06"}),
    INNERPULL(R.string.INNERPULL,              Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.INNERPULL, null),
    LATERALPULLDOWN(R.string.LATERALPULLDOWN,  Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.LATERALPULLDOWN, new String[]{"http://www.precor.com/VSL07"}),
    LATERALRAISE(R.string.LATERALRAISE,        Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.LATERALRAISE, new String[]{"http://www.precor.com/VSL08"}),
    LEGEXTENSION(R.string.LEGEXTENSION,        Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.LEGEXTENSION, new String[]{"http://www.precor.com/VSL09"}),
    LEGPRESS(R.string.LEGPRESS,                Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.LEGPRESS, new String[]{"http://www.precor.com/VSL10"}),
    OUTERTHIGH(R.string.OUTERTHIGH,            Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.OUTERTHIGH, new String[]{"http://www.precor.com/VSL11"}),
    OVERHEADPRESS(R.string.OVERHEADPRESS,      Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.OVERHEADPRESS, null),
    PRONELEGCURL(R.string.PRONELEGCURL,        Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.PRONELEGCURL, new String[]{"http://www.precor.com/VSL12"}),
    PULLDOWN(R.string.PULLDOWN,                Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.PULLDOWN, new String[]{"http://www.precor.com/VPL05"}),
    PECFLY(R.string.PECFLY,                    Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.PECFLY, null),
    ROTARYTORSO(R.string.ROTARYTORSO,          Category.CORE,  SubType.STRENGTH, PerformedWorkoutType.ROTARYTORSO, new String[]{"http://www.precor.com/VSL14"}),
    ROW(R.string.ROW,                          Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.ROW, null),
    SEATEDCALF(R.string.SEATEDCALF,            Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.SEATEDCALF, null),
    SEATEDDIP(R.string.SEATEDDIP,              Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.SEATEDDIP, new String[]{"http://www.precor.com/VSL15"}),
    SEATEDLEGCURL(R.string.SEATEDLEGCURL,      Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.SEATEDLEGCURL, new String[]{"http://www.precor.com/VSL16"}),
    CALFRAISE(R.string.CALFRAISE,              Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.CALFRAISE, new String[]{"http://www.precor.com/VPL01"}),
    LEGCURL(R.string.LEGCURL,                  Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.LEGCURL, null),
    LOWROW(R.string.LOWROW,                    Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.LOWROW, new String[]{"http://www.precor.com/VPL04"}),
    /**
     * SEATEDROW, like CHESTPRESS and SHOULDERPRESS, holds two codes; its order in the array does
     * not affect matching, since any element that matches returns the row.
     */
    SEATEDROW(R.string.SEATEDROW,              Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.SEATEDROW,new String[]{"http://www.precor.com/VSL17", "http://www.precor.com/VPL06"}),
    SHOULDERPRESS(R.string.SHOULDERPRESS,      Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.SHOULDERPRESS, new String[]{"http://www.precor.com/VSL18", "http://www.precor.com/VPL07"}),
    SMITHPRESS(R.string.SMITHPRESS,            Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.SMITHPRESS, null),
    STANDINGCALF(R.string.STANDINGCALF,        Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.STANDINGCALF, null),
    SUPERSQUAT(R.string.SUPERSQUAT,            Category.LOWER, SubType.STRENGTH, PerformedWorkoutType.SUPERSQUAT, null),
    TORSOROTATION(R.string.TORSOROTATION,      Category.CORE,  SubType.STRENGTH, PerformedWorkoutType.TORSOROTATION, null),
    TRICEPEXTENSION(R.string.TRICEPEXTENSION,  Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.TRICEPEXTENSION, new String[]{"http://www.precor.com/VSL19"}),
    TRICEPPRESS(R.string.TRICEPPRESS,          Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.TRICEPPRESS, null),
    /**
     * REARDELTPECFLY holds a code, while the separate REARDELT, PECFLY and FLYREARDELT rows hold
     * none, so a scanned code can only resolve to this entry.
     */
    REARDELTPECFLY(R.string.REARDELTPECFLY,    Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.REARDELTPECFLY,new String[]{"http://www.precor.com/VSL13"}),
    FLYREARDELT(R.string.FLYREARDELT,          Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.FLYREARDELT, null),
    DIPCHINASSIST(R.string.DIPCHINASSIST,      Category.UPPER, SubType.STRENGTH, PerformedWorkoutType.DIPCHINASSIST, null),

    // BODYWEIGHT
    BEARCRAWL(R.string.BEARCRAWL,                         Category.FULL,  SubType.BODYWEIGHT, PerformedWorkoutType.BEARCRAWL, null),
    /**
     * Bodyweight rows carry FULL, UPPER, CORE or LOWER but no QR codes. getType reports them as
     * Type.STRENGTH because BODYWEIGHT is not among the SubTypes it maps to CARDIO.
     */
    BURPEES(R.string.BURPEES,                             Category.FULL,  SubType.BODYWEIGHT, PerformedWorkoutType.BURPEES, null),
    DONKEYKICKS(R.string.DONKEYKICKS,                     Category.FULL,  SubType.BODYWEIGHT, PerformedWorkoutType.DONKEYKICKS, null),
    JUMPINGJACKS(R.string.JUMPINGJACKS,                   Category.FULL,  SubType.BODYWEIGHT, PerformedWorkoutType.JUMPINGJACKS, null),
    INCHWORM(R.string.INCHWORM,                           Category.FULL,  SubType.BODYWEIGHT, PerformedWorkoutType.INCHWORM, null),
    PLANKS(R.string.PLANKS,                               Category.FULL,  SubType.BODYWEIGHT, PerformedWorkoutType.PLANKS, null),
    PLANKSTOPUSHUPS(R.string.PLANKSTOPUSHUPS,             Category.FULL,  SubType.BODYWEIGHT, PerformedWorkoutType.PLANKSTOPUSHUPS, null),
    PLYOMETRICPUSHUPS(R.string.PLYOMETRICPUSHUPS,         Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.PLYOMETRICPUSHUPS, null),
    PRONEWALKOUTS(R.string.PRONEWALKOUTS,                 Category.FULL,  SubType.BODYWEIGHT, PerformedWorkoutType.PRONEWALKOUTS, null),
    MOUNTAINCLIMBERS(R.string.MOUNTAINCLIMBERS,           Category.FULL,  SubType.BODYWEIGHT, PerformedWorkoutType.MOUNTAINCLIMBERS, null),
    TUCKJUMPS(R.string.TUCKJUMPS,                         Category.FULL,  SubType.BODYWEIGHT, PerformedWorkoutType.TUCKJUMPS, null),
    ARMCIRCLES(R.string.ARMCIRCLES,                       Category.UPPER, SubType.BODYWEIGHT, PerformedWorkoutType.ARMCIRCLES, null),
    LSIT(R.string.LSIT,                                   Category.UPPER, SubType.BODYWEIGHT, PerformedWorkoutType.LSIT, null),
    PULLUPS(R.string.PULLUPS,                             Category.UPPER, SubType.BODYWEIGHT, PerformedWorkoutType.PULLUPS, null),
    PUSHUPS(R.string.PUSHUPS,                             Category.UPPER, SubType.BODYWEIGHT, PerformedWorkoutType.PUSHUPS, null),
    TRICEPDIPS(R.string.TRICEPDIPS,                       Category.UPPER, SubType.BODYWEIGHT, PerformedWorkoutType.TRICEPDIPS, null),
    /**
     * The label id, Category and SubType columns are only aligned by spaces; the compiler reads
     * them purely by position, so a value shifted into the wrong slot would show up as a type
     * error or a wrong grouping.
     */
    ABDOMINALPRESSSINGLELEG(R.string.ABDOMINALPRESSSINGLELEG, Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.ABDOMINALPRESSSINGLELEG, null),
    ABDOMINALPRESSDOUBLELEG(R.string.ABDOMINALPRESSDOUBLELEG, Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.ABDOMINALPRESSDOUBLELEG, null),
    BICYCLECRUNCHES(R.string.BICYCLECRUNCHES,             Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.BICYCLECRUNCHES, null),
    CRUNCHES(R.string.CRUNCHES,                           Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.CRUNCHES, null),
    DYNAMICPRONEPLANKS(R.string.DYNAMICPRONEPLANKS,       Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.DYNAMICPRONEPLANKS, null),
    FLUTTERKICKS(R.string.FLUTTERKICKS,                   Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.FLUTTERKICKS, null),
    JACKKNIVES(R.string.JACKKNIVES,                       Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.JACKKNIVES, null),
    PIKES(R.string.PIKES,                                 Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.PIKES, null),
    REVERSECRUNCHES(R.string.REVERSECRUNCHES,             Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.REVERSECRUNCHES, null),
    RUSSIANTWISTS(R.string.RUSSIANTWISTS,                 Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.RUSSIANTWISTS, null),
    SHOULDERBRIDGES(R.string.SHOULDERBRIDGES,             Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.SHOULDERBRIDGES, null),
    SIDECRUNCHES(R.string.SIDECRUNCHES,                   Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.SIDECRUNCHES, null),
    SIDEPLANKS(R.string.SIDEPLANKS,                       Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.SIDEPLANKS, null),
    SUPERMAN(R.string.SUPERMAN,                           Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.SUPERMAN, null),
    UPSIDEDOWNCRUNCHES(R.string.UPSIDEDOWNCRUNCHES,       Category.CORE,  SubType.BODYWEIGHT, PerformedWorkoutType.UPSIDEDOWNCRUNCHES, null),
    CALFRAISES(R.string.CALFRAISES,                       Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.CALFRAISES, null),
    CHAIRSQUATPOSE(R.string.CHAIRSQUATPOSE,               Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.CHAIRSQUATPOSE, null),
    HIPRAISES(R.string.HIPRAISES,                         Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.HIPRAISES, null),
    LEGLIFTS(R.string.LEGLIFTS,                           Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.LEGLIFTS, null),
    LEGLIFTSSINGLEDEADLIFT(R.string.LEGLIFTSSINGLEDEADLIFT,Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.LEGLIFTSSINGLEDEADLIFT, null),
    LEGLIFTSQUADRUPED(R.string.LEGLIFTSQUADRUPED,         Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.LEGLIFTSQUADRUPED, null),
    LUNGETOROW(R.string.LUNGETOROW,                       Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.LUNGETOROW, null),
    LUNGECURTSY(R.string.LUNGECURTSY,                     Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.LUNGECURTSY, null),
    LUNGEJUMPS(R.string.LUNGEJUMPS,                       Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.LUNGEJUMPS, null),
    LUNGES(R.string.LUNGES,                               Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.LUNGES, null),
    PISTOLSQUATS(R.string.PISTOLSQUATS,                   Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.PISTOLSQUATS, null),
    SCISSORS(R.string.SCISSORS,                           Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.SCISSORS, null),
    SIDEJUMPS(R.string.SIDEJUMPS,                         Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.SIDEJUMPS, null),
    STEPUPS(R.string.STEPUPS,                             Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.STEPUPS, null),
    SQUATREACHANDJUMP(R.string.SQUATREACHANDJUMP,         Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.SQUATREACHANDJUMP, null),
    SQUATS(R.string.SQUATS,                               Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.SQUATS, null),
    WALKINGLUNGES(R.string.WALKINGLUNGES,                 Category.LOWER, SubType.BODYWEIGHT, PerformedWorkoutType.WALKINGLUNGES, null),

    // FE
    AMT(R.string.AMT,                                     Category.NONE,  SubType.FE, PerformedWorkoutType.AMT, null),
    /**
     * The FE rows, starting with AMT above, match none of the four SubType checks in the first
     * static block, so they appear in no public activity array. They can still be reached through
     * values() and the PerformedWorkoutType map, and getType treats them as Type.CARDIO.
     */
    TRM(R.string.TRM,                                     Category.NONE,  SubType.FE, PerformedWorkoutType.TRM, null),
    EFX(R.string.EFX,                                     Category.NONE,  SubType.FE, PerformedWorkoutType.EFX, null),
    XBK(R.string.XBK,                                     Category.NONE,  SubType.FE, PerformedWorkoutType.XBK, null);

    /**
     * Int id taken from the R.string constant passed for this activity's label; getId returns it
     * unchanged.
     */
    private final int m_id;
    /**
     * Body region used to group strength and bodyweight rows. Cardio, sports and FE rows all hold
     * Category.NONE.
     */
    private final Category m_category;
    /**
     * Decides which private array the static block puts this constant in and, through getType,
     * whether it counts as Type.CARDIO or Type.STRENGTH.
     */
    private final SubType m_subType;
    /**
     * Key under which this constant is stored in PerformedWorkoutTypeMap. It must be non-null,
     * because EnumMap.put rejects a null key with NullPointerException. Each constant here names a
     * different PerformedWorkoutType, so no map entry is overwritten.
     */
    private final PerformedWorkoutType m_prevaApiType;
    /**
     * QR code strings that identify this activity, or null when it has none. The same array object
     * is handed out by getQrCodes.
     */
    private final String[] m_qrCodes;

    /**
     * Blank finals that the static block below assigns exactly once. Java requires that single
     * assignment before any read, which is why the public copies further down must come after that
     * block.
     */
    private final static FitnessActivity[] m_cardioActivities;
    private final static FitnessActivity[] m_sportsAndFitnessActivities;
    /**
     * Holds only rows whose SubType is STRENGTH; bodyweight rows go to the next array even though
     * getType calls both kinds STRENGTH.
     */
    private final static FitnessActivity[] m_strengthActivities;
    private final static FitnessActivity[] m_bodyWeightActivities;


    static {
        // Temporary lists gather constants in declaration order before they are turned into fixed
        // arrays, since the count per SubType is not known in advance.
        List<FitnessActivity> cardio             = new ArrayList<FitnessActivity>();
        List<FitnessActivity> sports             = new ArrayList<FitnessActivity>();
        List<FitnessActivity> strength           = new ArrayList<FitnessActivity>();
        List<FitnessActivity> body               = new ArrayList<FitnessActivity>();

        // values() returns the constants in declaration order, so each array keeps the order of
        // the rows above. For example, cardioActivities starts with ADAPTIVEMOTIONTRAINER and then
        // ARCTRAINER.
        for (FitnessActivity fa : FitnessActivity.values()) {
            // The else-if chain puts each constant in at most one list. SubType.FE and SubType.ALL
            // have no branch, so FE rows fall through and are left out of every array.
            if (fa.getSubType() == SubType.CARDIO) {
                cardio.add(fa);
            }
            else if (fa.getSubType() == SubType.SPORTSANDFITNESS) {
                sports.add(fa);
            }
            else if (fa.getSubType() == SubType.STRENGTH) {
                strength.add(fa);
            }
            else if (fa.getSubType() == SubType.BODYWEIGHT) {
                body.add(fa);
            }
        }

        // Initialize all the arrays
        m_cardioActivities             = cardio.toArray(new FitnessActivity[cardio.size()]);
        m_sportsAndFitnessActivities   = sports.toArray(new FitnessActivity[sports.size()]);
        m_strengthActivities           = strength.toArray(new FitnessActivity[strength.size()]);
        // After this line all four blank finals are assigned, which is what lets the public fields
        // at the end of the enum read them.
        m_bodyWeightActivities         = body.toArray(new FitnessActivity[body.size()]);
    }

    // need to convert PerformedWorkoutType values into FitnessActivity values
    private static final EnumMap<PerformedWorkoutType, FitnessActivity> PerformedWorkoutTypeMap
        = new EnumMap<PerformedWorkoutType, FitnessActivity>(PerformedWorkoutType.class);

    static {
        // This block must follow the map's declaration because static initializers run in textual
        // order. By the time it runs, every enum constant already exists, so values() is complete.
        for (FitnessActivity fitnessActivity : FitnessActivity.values()) {
            // put replaces any earlier value for the same key, so if two constants ever shared a
            // PerformedWorkoutType, lookups would return the one declared later.
            PerformedWorkoutTypeMap.put(fitnessActivity.m_prevaApiType, fitnessActivity);
        }
    }

    /**
     * Returns the R.string label id given to this constant's constructor.
     */
    public int getId() {
        return m_id;
    }

    /**
     * Returns the body region. It is Category.NONE for every cardio, sports and FE row, so
     * filtering by region only separates strength and bodyweight rows.
     */
    public Category getCategory() {
        return m_category;
    }

    /**
     * Returns the grouping the static block used to sort this constant. It is also the only input
     * getType reads.
     */
    public SubType getSubType() {
        return m_subType;
    }

    /**
     * Returns the PerformedWorkoutType given at construction.
     * getFitnessActivity(PerformedWorkoutType) is its inverse, because the map is built from
     * exactly these values.
     */
    public PerformedWorkoutType getPrevaApiType() {
        return m_prevaApiType;
    }

    /**
     * Returns the stored array itself, not a copy, so changing an element changes what
     * getFitnessActivity(String) matches. It returns null for activities without codes, so callers
     * must check before iterating.
     */
    public String[] getQrCodes() { return m_qrCodes; }

    // Maps the SubType to a Type
    public Type getType() {
        // Three SubTypes give CARDIO; everything else, including BODYWEIGHT and ALL, gives
        // STRENGTH. For example, YOGA (SPORTSANDFITNESS) yields Type.CARDIO, while BURPEES
        // (BODYWEIGHT) and LEGPRESS (STRENGTH) yield Type.STRENGTH.
        return ((m_subType == SubType.CARDIO) ||
                (m_subType == SubType.SPORTSANDFITNESS) ||
                (m_subType == SubType.FE)) ? Type.CARDIO : Type.STRENGTH;
    }

    /**
     * Returns the first constant, in declaration order, whose code array contains an exact,
     * case-sensitive match. A qrCode that matches nothing, including null, returns null.
     */
    public static FitnessActivity getFitnessActivity(String qrCode) {
        // Each call walks all constants and their codes. No index is kept, unlike the
        // PerformedWorkoutType lookup, which goes through the map.
        for (FitnessActivity activity : FitnessActivity.values()) {
            String[] qrCodes = activity.getQrCodes();
            // Rows with no codes are skipped here, which keeps the inner loop from iterating a
            // null array.
            if (qrCodes != null) {
                for (String qrCodeN : qrCodes) {
                    // equals is called on the stored code, not on the argument, so a null qrCode
                    // cannot throw here; it simply matches nothing.
                    if (qrCodeN.equals(qrCode)) {
                        return activity;
                    }
                }
            }
        }

        // Callers get null rather than an exception, so they must check the result before using
        // it.
        return null; // Not found
    }

    /**
     * Looks the type up in the map filled at class load. It returns null when no activity was
     * registered for the type, and EnumMap.get also returns null for a null argument instead of
     * throwing.
     */
    public static FitnessActivity getFitnessActivity(PerformedWorkoutType performedWorkoutType) {
        return PerformedWorkoutTypeMap.get(performedWorkoutType);
    }

    /**
     * Runs once per constant while the rows above are created, before either static block. The
     * static arrays and the map are therefore not yet available inside it.
     */
    FitnessActivity(int id, Category category, SubType subType, PerformedWorkoutType prevaApiType, String[] qrCodes) {
        m_id = id;
        m_category = category;
        m_subType = subType;
        m_prevaApiType = prevaApiType;
        // The array reference is kept exactly as passed. Each row builds its own array literal, so
        // no two constants share one.
        m_qrCodes = qrCodes;
    }

    /**
     * Grouping used to split activities into the public arrays; each SubType carries its own label
     * id. No activity above is given ALL.
     */
    public enum SubType {
        ALL (R.string.All),
        CARDIO (R.string.Cardio_Equipment),
        SPORTSANDFITNESS (R.string.sports_and_fitness),
        STRENGTH (R.string.Strength_Equipment),
        BODYWEIGHT (R.string.Body_Weight_Exercises),
        /**
         * FE reuses the Cardio_Equipment label id given to CARDIO, so the two cannot be told apart
         * by getId alone, even though the static block puts only CARDIO rows into
         * cardioActivities.
         */
        FE (R.string.Cardio_Equipment);

        /**
         * Label id from R.string, set once by the constructor and read through getId; nothing
         * shown here writes it again.
         */
        private int m_id;
        public int getId() { return m_id; }

        SubType(int id) { m_id = id; }
    }

    /**
     * Two-way split returned by FitnessActivity.getType. Unlike SubType and Category, it has no
     * label id.
     */
    public enum Type {
        CARDIO, STRENGTH
    }
    /**
     * Body-region grouping, each value with its own label id. NONE is given to every row without a
     * region, and no activity above is given ALL.
     */
    public enum Category {
        NONE        (R.string.empty_string),
        UPPER       (R.string.Upper_Body),
        CORE        (R.string.Core),
        LOWER       (R.string.Lower_Body),
        FULL        (R.string.Full_Body),
        ALL         (R.string.All);

        private int m_id;
        public int getId() { return m_id; }

        /**
         * Stores the label id for the region; like SubType, the field is only written here.
         */
        Category(int id) { m_id = id; }
    }

    /**
     * These public fields are assigned after both static blocks in textual order, so they receive
     * the filled arrays and must stay below those blocks. Each one refers to the same array object
     * as its private counterpart, so writing an element through either changes both.
     */
    public static final FitnessActivity[] cardioActivities               = m_cardioActivities;
    /**
     * Following declaration order, sportsAndFitnessActivities begins with AEROBICS and ends with
     * STAIRCLIMBING.
     */
    public static final FitnessActivity[] sportsAndFitnessActivities     = m_sportsAndFitnessActivities;
    public static final FitnessActivity[] strengthActivities             = m_strengthActivities;
    /**
     * bodyWeightActivities runs from BEARCRAWL to WALKINGLUNGES. The FE rows are in none of the
     * four public arrays.
     */
    public static final FitnessActivity[] bodyWeightActivities           = m_bodyWeightActivities;
}
