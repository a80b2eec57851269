/*
 * FitnessServer: a stand-in for the app's web service, which can't be had here. It is a small HTTP
 * server (the JDK's com.sun.net.httpserver) that keeps in memory what it is sent and computes every
 * answer from that; nothing is canned. It speaks the protocol that com.pelvidor.api.requests sends
 * and parses: fixed paths POST /oauth/token, GET /exerciser, POST /exerciser-accounts and
 * POST /password-reset-requests; everything else is an absolute href (built from the request's Host
 * header) in the exerciser document. Rels that no request of the api uses (current-weekly-fitness-goal,
 * performed-fe-workouts, favorite-fe-workouts, recent-favorite-fe-workouts, password, rfid) are
 * listed but answer 404. Badges come from badges.txt beside this file; badge images are a plain
 * placeholder PNG drawn here (one filled circle, its colour telling the metric apart).
 *
 * Point rules (point awards are computed from the account's history on every request):
 * - create-preva-account: 100 points, on the day the account was created (in the stand-in's own time zone).
 * - create-first-goal: 50 points, on the local date of the first goal.
 * - create-first-cardio-workout: 50 points, on the local date of the first cardio workout.
 * - cardio-workout-duration: 1 point per full minute of each cardio workout, on its local date.
 * - strength-workout-sets: 5 points per set of each strength workout, on its local date.
 * - weekly-fitness-goal-progress: for each finished Monday-Sunday week with a goal in effect on its
 *   Sunday, the week's progress in the goal's metric over the weekly target (workouts times
 *   per-workout target): 70-79 % gives 10, 80-89 % 15, 90-99 % 25, 100-109 % 50, 110 % and more
 *   60 points, dated the Monday after that week.
 * A badge is awarded when an account's lifetime total first reaches its value (distance badges in
 * the unit of the account's measurement system), stamped with the workout that reached it.
 *
 * Start it with: java -cp target/test-classes:target/classes com.pelvidor.stubs.FitnessServer [port]
 * (see README.md). Access tokens last setTokenLifetime() seconds (3600 by default).
 *
 * For tests of past weeks only: goals and strength workouts are stamped with the time of sending
 * and an account with its creation, so moveHistoryBack() moves what an account has sent so far
 * (its creation, goals and workouts) back by whole days.
 */
package com.pelvidor.stubs;

import com.pelvidor.api.requests.RequestFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FitnessServer implements HttpHandler {
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final String[] RELS = { "weekly-fitness-goals", "weekly-fitness-goal-on-local-date", "current-weekly-fitness-goal",
            "performed-strength-workouts", "performed-cardio-workouts", "performed-fe-workouts", "favorite-fe-workouts",
            "recent-favorite-fe-workouts", "fitness-progress", "progress-badges", "progress-badge-awards", "fitness-activity",
            "point-awards", "password", "rfid" };
    private static final Map<String, Color> METRIC_COLOURS = Map.of("distance", new Color(0x1E88E5), "duration", new Color(0x43A047),
            "energy", new Color(0xFB8C00), "workout", new Color(0x8E24AA));

    private final HttpServer m_server;
    /** Catalogue lines: id, metric, unit, value, name, description. */
    private final List<String[]> m_badges = new ArrayList<>();
    private final List<Account> m_accounts = new ArrayList<>();
    private final Map<String, Token> m_accessTokens = new HashMap<>();
    private final Map<String, Account> m_refreshTokens = new HashMap<>();
    private int m_tokenLifetime = 3600;
    private int m_requestsBeforeRejection;
    private int m_nextId = 1;

    public static void main(String[] args) throws IOException {
        FitnessServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("FitnessServer stand-in listening on http://localhost:" + server.getPort());
    }

    /** Starts a stand-in on the port; 0 takes a free one (see getPort). */
    public static FitnessServer start(int port) throws IOException {
        FitnessServer server = new FitnessServer(port);
        server.m_server.start();
        return server;
    }

    private FitnessServer(int port) throws IOException {
        m_server = HttpServer.create(new InetSocketAddress(port), 0);
        m_server.createContext("/", this);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(FitnessServer.class.getResourceAsStream("badges.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; )
                if (!line.isEmpty() && !line.startsWith("#"))
                    m_badges.add(line.split(";"));
        }
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    /** Lifetime in seconds of the access tokens issued from now on. */
    public synchronized void setTokenLifetime(int seconds) {
        m_tokenLifetime = seconds;
    }

    /** Test hook: the n-th request from now (n from 1) that carries a valid access token is answered as if the token had expired. */
    public synchronized void rejectTokenAtRequest(int n) {
        m_requestsBeforeRejection = n;
    }

    /** Test hook: moves the creation, goals and workouts of the account with the e-mail back by the days. */
    public synchronized void moveHistoryBack(String email, int days) {
        Account account = find(email);
        account.m_created = account.m_created.minus(days, ChronoUnit.DAYS);
        for (Goal goal : account.m_goals)
            goal.m_timestamp = goal.m_timestamp.minus(days, ChronoUnit.DAYS);
        for (Workout workout : account.m_workouts)
            workout.m_timestamp = workout.m_timestamp.minus(days, ChronoUnit.DAYS);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            dispatch(exchange, exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        } catch (Exception e) {
            // Malformed input (a missing element, a bad number or date) ends here before any answer.
            System.err.println("FitnessServer: " + e);
            error(exchange, 400, "body", "invalid");
        } finally {
            exchange.close();
        }
    }

    private void dispatch(HttpExchange ex, String request) throws Exception {
        String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null ? ex.getRequestHeaders().getFirst("Host") : "localhost:" + getPort());
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        if (request.equals("POST /oauth/token")) {
            token(ex);
            return;
        }
        if (request.startsWith("GET /progress-badge-images/")) {
            image(ex, request.split("/"));
            return;
        }
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        Token token = authorization == null ? null : m_accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (token == null || token.m_expiry.isBefore(Instant.now()) || --m_requestsBeforeRejection == 0) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"pelvidor\"");
            error(ex, 401, "token", "invalid");
            return;
        }
        if (request.equals("POST /exerciser-accounts")) {
            createAccount(ex, base);
            return;
        }
        if (request.equals("POST /password-reset-requests")) {
            Element root = parse(ex);
            if (find(text(root, "email")) != null)
                send(ex, 204, null, new byte[0]);
            else
                error(ex, 400, "email", "not-found");
            return;
        }
        if (request.startsWith("GET /progress-badges/")) {
            String[] badge = badge(request.substring("GET /progress-badges/".length()));
            if (badge == null)
                error(ex, 404, "progress-badge", "not-found");
            else
                xml(ex, 200, "<progress-badges>" + badgeXml(badge, base) + "</progress-badges>");
            return;
        }
        Account account = token.m_account;
        if (account == null) {
            error(ex, 403, "token", "no-exerciser");
            return;
        }
        String own = "/exercisers/" + account.m_id;
        String path = ex.getRequestURI().getPath();
        if (request.equals("GET /exerciser")) {
            path = own;
        } else if (path.startsWith("/exercisers/") && !path.equals(own) && !path.startsWith(own + "/")) {
            error(ex, 403, "exerciser", "forbidden");
            return;
        }
        String href = base + own;
        String rel = ex.getRequestMethod() + " " + (path.equals(own) ? "self" : path.substring(Math.min(path.length(), own.length() + 1)));
        switch (rel) {
            case "GET self":
                xml(ex, 200, exerciserXml(account, href));
                break;
            case "PUT self":
                replaceAccount(ex, account, href);
                break;
            case "POST weekly-fitness-goals":
                createGoal(ex, account, href);
                break;
            case "GET weekly-fitness-goal-on-local-date": {
                Goal goal = goalOn(account, LocalDate.parse(query.get("local-date")));
                if (goal == null)
                    error(ex, 404, "weekly-fitness-goal", "not-found");
                else
                    xml(ex, 200, goalXml(goal, href));
                break;
            }
            case "POST performed-cardio-workouts":
            case "POST performed-strength-workouts":
                createWorkout(ex, account, href, rel.endsWith("strength-workouts"));
                break;
            case "GET fitness-activity": {
                Instant start = Instant.parse(query.get("start")), end = Instant.parse(query.get("end"));
                StringBuilder xml = new StringBuilder("<performed-workouts>");
                for (Workout workout : sorted(account.m_workouts))
                    if (!workout.m_timestamp.isBefore(start) && !workout.m_timestamp.isAfter(end))
                        xml.append(workoutXml(workout, href));
                xml(ex, 200, xml.append("</performed-workouts>").toString());
                break;
            }
            case "GET fitness-progress":
                xml(ex, 200, progressXml(account, LocalDate.parse(query.get("local-date")), href));
                break;
            case "GET point-awards": {
                LocalDate start = LocalDate.parse(query.get("start-date")), end = LocalDate.parse(query.get("end-date"));
                StringBuilder xml = new StringBuilder("<point-awards>");
                for (Award award : pointAwards(account))
                    if (!award.m_date.isBefore(start) && !award.m_date.isAfter(end))
                        xml.append("<point-award type=\"").append(award.m_type).append("\">").append(el("points", award.m_points))
                                .append(el("date", award.m_date)).append(award.m_workout == null ? "" : link("workout", workoutHref(award.m_workout, href)))
                                .append("</point-award>");
                xml(ex, 200, xml.append("</point-awards>").toString());
                break;
            }
            case "GET progress-badges": {
                StringBuilder xml = new StringBuilder("<progress-badges>");
                for (String[] badge : m_badges)
                    if (query.get("metric") == null || query.get("metric").equals(badge[1]))
                        xml.append(badgeXml(badge, base));
                xml(ex, 200, xml.append("</progress-badges>").toString());
                break;
            }
            case "GET progress-badge-awards": {
                LocalDate start = query.containsKey("start-date") ? LocalDate.parse(query.get("start-date")) : LocalDate.MIN;
                LocalDate end = query.containsKey("end-date") ? LocalDate.parse(query.get("end-date")) : LocalDate.MAX;
                StringBuilder xml = new StringBuilder("<progress-badge-awards>");
                for (Object[] award : badgeAwards(account)) {
                    Workout workout = (Workout) award[1];
                    if (!workout.localDate().isBefore(start) && !workout.localDate().isAfter(end))
                        xml.append("<progress-badge-award>").append(el("timestamp", TIMESTAMP.format(workout.m_timestamp)))
                                .append(el("local-time-offset", workout.m_offset)).append(link("progress-badge", base + "/progress-badges/" + ((String[]) award[0])[0]))
                                .append("</progress-badge-award>");
                }
                xml(ex, 200, xml.append("</progress-badge-awards>").toString());
                break;
            }
            default:
                error(ex, 404, "resource", "not-found");
        }
    }

    // Tokens

    private void token(HttpExchange ex) throws IOException {
        String client = "Basic " + Base64.getEncoder().encodeToString((RequestFactory.CLIENT_ID + ":" + RequestFactory.CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
        if (!client.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"pelvidor\"");
            send(ex, 401, "application/json", "{\"error\":\"invalid_client\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String grant = String.valueOf(form.get("grant_type"));
        Account account = null;
        if (grant.equals("password")) {
            account = find(form.get("username"));
            if (account == null || !account.m_password.equals(form.get("password")))
                account = null;
        } else if (grant.equals("refresh_token")) {
            account = m_refreshTokens.remove(form.get("refresh_token"));
        }
        if (account == null && !grant.equals("client_credentials")) {
            String error = grant.equals("password") || grant.equals("refresh_token") ? "invalid_grant" : "unsupported_grant_type";
            send(ex, 400, "application/json", ("{\"error\":\"" + error + "\"}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String access = UUID.randomUUID().toString();
        m_accessTokens.put(access, new Token(account, Instant.now().plusSeconds(m_tokenLifetime)));
        String json = "{\"access_token\":\"" + access + "\",\"token_type\":\"bearer\",\"expires_in\":" + m_tokenLifetime;
        if (account != null) {
            String refresh = UUID.randomUUID().toString();
            m_refreshTokens.put(refresh, account);
            json += ",\"refresh_token\":\"" + refresh + "\"";
        }
        send(ex, 200, "application/json", (json + "}").getBytes(StandardCharsets.UTF_8));
    }

    // Accounts

    private void createAccount(HttpExchange ex, String base) throws Exception {
        Element root = parse(ex);
        String email = text(root, "email"), password = text(root, "password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            error(ex, 400, email == null || email.isEmpty() ? "email" : "password", "missing");
        } else if (find(email) != null) {
            error(ex, 400, "email", "duplicate");
        } else {
            Account account = new Account(m_nextId++, password);
            account.setFields(root);
            m_accounts.add(account);
            xml(ex, 201, exerciserXml(account, base + "/exercisers/" + account.m_id));
        }
    }

    private void replaceAccount(HttpExchange ex, Account account, String href) throws Exception {
        Element root = parse(ex);
        String email = text(root, "email");
        Account other = find(email);
        if (email == null || email.isEmpty()) {
            error(ex, 400, "email", "missing");
        } else if (other != null && other != account) {
            error(ex, 400, "email", "duplicate");
        } else {
            account.setFields(root);
            xml(ex, 200, exerciserXml(account, href));
        }
    }

    private Account find(String email) {
        for (Account account : m_accounts)
            if (email != null && email.equalsIgnoreCase(account.field("email")))
                return account;
        return null;
    }

    private String exerciserXml(Account account, String href) {
        StringBuilder xml = new StringBuilder("<exerciser-account>");
        for (String[] field : account.m_fields)
            xml.append('<').append(field[0]).append(field[1]).append('>').append(esc(field[2])).append("</").append(field[0]).append('>');
        xml.append(link("self", href));
        for (String rel : RELS)
            xml.append(link(rel, href + "/" + rel));
        return xml.append("</exerciser-account>").toString();
    }

    // Goals and workouts

    private void createGoal(HttpExchange ex, Account account, String href) throws Exception {
        Element root = parse(ex);
        Goal goal = new Goal();
        goal.m_workouts = Integer.parseInt(text(root, "workouts"));
        Element target = firstChild((Element) root.getElementsByTagName("workout-target").item(0));
        goal.m_metric = target.getTagName();
        goal.m_target = Double.parseDouble(target.getTextContent().trim());
        goal.m_focus = text(root, "focus") != null ? text(root, "focus") : "BE_FIT";
        goal.m_timestamp = text(root, "timestamp") != null ? Instant.parse(text(root, "timestamp")) : now();
        goal.m_offset = offset(root);
        if (goal.m_workouts <= 0 || goal.m_target <= 0 || !METRIC_COLOURS.containsKey(goal.m_metric)) {
            error(ex, 400, "weekly-fitness-goal", "invalid");
            return;
        }
        goal.m_id = m_nextId++;
        account.m_goals.add(goal);
        xml(ex, 201, goalXml(goal, href));
    }

    /** The latest goal whose local date is on or before the date. */
    private static Goal goalOn(Account account, LocalDate date) {
        Goal found = null;
        for (Goal goal : account.m_goals)
            if (!goal.localDate().isAfter(date) && (found == null || !goal.m_timestamp.isBefore(found.m_timestamp)))
                found = goal;
        return found;
    }

    private static String goalXml(Goal goal, String href) {
        String unit = goal.m_metric.equals("distance") ? "miles" : goal.m_metric.equals("duration") ? "seconds" : "kilocalories";
        Object target = goal.m_metric.equals("duration") ? (Object) (int) goal.m_target : (Object) goal.m_target;
        return "<weekly-fitness-goal><weekly-target>" + el("workouts", goal.m_workouts) + "</weekly-target><workout-target>"
                + el(goal.m_metric, " unit=\"" + unit + "\"", target) + "</workout-target>" + el("focus", goal.m_focus)
                + el("timestamp", TIMESTAMP.format(goal.m_timestamp)) + el("local-time-offset", goal.m_offset)
                + link("self", href + "/weekly-fitness-goals/" + goal.m_id) + "</weekly-fitness-goal>";
    }

    private void createWorkout(HttpExchange ex, Account account, String href, boolean strength) throws Exception {
        Element root = parse(ex);
        Workout workout = new Workout();
        workout.m_activity = text(root, "activity");
        workout.m_offset = offset(root);
        if (strength) {
            // The strength request sends no timestamp, so it is stamped at receipt.
            workout.m_timestamp = now();
            NodeList sets = root.getElementsByTagName("set");
            for (int i = 0; i < sets.getLength(); ++i)
                workout.m_sets.add(new double[] { Double.parseDouble(text((Element) sets.item(i), "weight")),
                        Integer.parseInt(text((Element) sets.item(i), "repetitions")) });
        } else {
            workout.m_timestamp = Instant.parse(text(root, "timestamp"));
            workout.m_duration = Double.parseDouble(text(root, "duration"));
            workout.m_distance = text(root, "distance") != null ? Double.parseDouble(text(root, "distance")) : 0;
            workout.m_energy = text(root, "energy") != null ? Double.parseDouble(text(root, "energy")) : 0;
        }
        if (workout.m_activity == null || (strength ? workout.m_sets.isEmpty() : workout.m_duration <= 0)) {
            error(ex, 400, "workout", "invalid");
            return;
        }
        workout.m_id = m_nextId++;
        account.m_workouts.add(workout);
        xml(ex, 201, workoutXml(workout, href));
    }

    private static String workoutHref(Workout workout, String href) {
        return href + (workout.m_sets.isEmpty() ? "/performed-cardio-workouts/" : "/performed-strength-workouts/") + workout.m_id;
    }

    private static String workoutXml(Workout workout, String href) {
        String kind = workout.m_sets.isEmpty() ? "performed-cardio-workout" : "performed-strength-workout";
        StringBuilder xml = new StringBuilder("<" + kind + ">").append(el("activity", workout.m_activity))
                .append(el("timestamp", TIMESTAMP.format(workout.m_timestamp))).append(el("local-time-offset", workout.m_offset));
        if (workout.m_sets.isEmpty()) {
            xml.append("<metrics><totals>").append(el("duration", " unit=\"seconds\"", workout.m_duration))
                    .append(el("distance", " unit=\"miles\"", workout.m_distance)).append(el("energy", " unit=\"kilocalories\"", workout.m_energy))
                    .append("</totals></metrics>");
        } else {
            xml.append("<sets>");
            for (double[] set : workout.m_sets)
                xml.append("<set>").append(el("weight", " unit=\"pounds\"", String.format(java.util.Locale.US, "%.2f", set[0])))
                        .append(el("repetitions", (int) set[1])).append("</set>");
            xml.append("</sets>");
        }
        return xml.append(link("self", workoutHref(workout, href))).append("</").append(kind).append('>').toString();
    }

    // Progress, points and badges

    private String progressXml(Account account, LocalDate date, String href) {
        double distance = 0, duration = 0, energy = 0;
        for (Workout workout : account.m_workouts) {
            distance += workout.m_distance;
            duration += workout.m_duration;
            energy += workout.m_energy;
        }
        int points = 0;
        for (Award award : pointAwards(account))
            points += award.m_points;
        StringBuilder xml = new StringBuilder("<fitness-progress><lifetime-totals>").append(el("points", points))
                .append(el("workouts", account.m_workouts.size())).append(el("distance", " unit=\"miles\"", distance))
                .append(el("duration", " unit=\"seconds\"", duration)).append(el("energy", " unit=\"kilocalories\"", energy))
                .append("</lifetime-totals>");
        Goal goal = goalOn(account, date);
        if (goal != null)
            xml.append(goalXml(goal, href));
        LocalDate monday = date.with(DayOfWeek.MONDAY);
        int distanceWorkouts = 0, durationWorkouts = 0, energyWorkouts = 0, totalWorkouts = 0;
        double weekDistance = 0, weekDuration = 0, weekEnergy = 0;
        for (Workout workout : account.m_workouts) {
            if (workout.localDate().isBefore(monday) || workout.localDate().isAfter(monday.plusDays(6)))
                continue;
            totalWorkouts++;
            distanceWorkouts += workout.m_distance > 0 ? 1 : 0;
            durationWorkouts += workout.m_duration > 0 ? 1 : 0;
            energyWorkouts += workout.m_energy > 0 ? 1 : 0;
            weekDistance += workout.m_distance;
            weekDuration += workout.m_duration;
            weekEnergy += workout.m_energy;
        }
        return xml.append("<weekly-fitness-progress><completed><workouts>").append(el("distance-workouts", distanceWorkouts))
                .append(el("duration-workouts", durationWorkouts)).append(el("energy-workouts", energyWorkouts))
                .append(el("total-workouts", totalWorkouts)).append("</workouts>").append(el("distance", " unit=\"miles\"", weekDistance))
                .append(el("duration", " unit=\"seconds\"", (int) weekDuration)).append(el("energy", " unit=\"kilocalories\"", weekEnergy))
                .append("</completed><in-progress>").append(el("distance", " unit=\"miles\"", 0.0)).append(el("duration", " unit=\"seconds\"", 0))
                .append(el("energy", " unit=\"kilocalories\"", 0.0)).append("</in-progress></weekly-fitness-progress></fitness-progress>").toString();
    }

    /** Every point award of the account, by the rules in the top comment. */
    private static List<Award> pointAwards(Account account) {
        List<Award> awards = new ArrayList<>();
        awards.add(new Award("create-preva-account", 100, account.m_created.atZone(ZoneId.systemDefault()).toLocalDate(), null));
        Goal firstGoal = null;
        for (Goal goal : account.m_goals)
            if (firstGoal == null || goal.m_timestamp.isBefore(firstGoal.m_timestamp))
                firstGoal = goal;
        if (firstGoal != null)
            awards.add(new Award("create-first-goal", 50, firstGoal.localDate(), null));
        boolean firstCardio = true;
        for (Workout workout : sorted(account.m_workouts)) {
            if (workout.m_sets.isEmpty() && firstCardio) {
                awards.add(new Award("create-first-cardio-workout", 50, workout.localDate(), null));
                firstCardio = false;
            }
            if (workout.m_sets.isEmpty())
                awards.add(new Award("cardio-workout-duration", (int) (workout.m_duration / 60), workout.localDate(), workout));
            else
                awards.add(new Award("strength-workout-sets", 5 * workout.m_sets.size(), workout.localDate(), workout));
        }
        LocalDate today = LocalDate.now();
        for (LocalDate monday = firstGoal == null ? today : firstGoal.localDate().with(DayOfWeek.MONDAY); monday.plusDays(6).isBefore(today); monday = monday.plusWeeks(1)) {
            Goal goal = goalOn(account, monday.plusDays(6));
            if (goal == null)
                continue;
            double progress = 0;
            for (Workout workout : account.m_workouts)
                if (!workout.localDate().isBefore(monday) && !workout.localDate().isAfter(monday.plusDays(6)))
                    progress += goal.m_metric.equals("distance") ? workout.m_distance : goal.m_metric.equals("duration") ? workout.m_duration : workout.m_energy;
            double percent = progress / (goal.m_workouts * goal.m_target) * 100.0;
            int points = percent >= 110 ? 60 : percent >= 100 ? 50 : percent >= 90 ? 25 : percent >= 80 ? 15 : percent >= 70 ? 10 : 0;
            if (points > 0)
                awards.add(new Award("weekly-fitness-goal-progress", points, monday.plusWeeks(1), null));
        }
        return awards;
    }

    /** Pairs of (badge, the workout whose total first reached its value), oldest first. */
    private List<Object[]> badgeAwards(Account account) {
        String distanceUnit = "METRIC".equalsIgnoreCase(account.field("measurement-system")) ? "kilometers" : "miles";
        List<Object[]> awards = new ArrayList<>();
        for (String[] badge : m_badges) {
            if (badge[1].equals("distance") && !badge[2].equals(distanceUnit))
                continue;
            double total = 0;
            for (Workout workout : sorted(account.m_workouts)) {
                total += badge[1].equals("workout") ? 1 : badge[1].equals("duration") ? workout.m_duration : badge[1].equals("energy")
                        ? workout.m_energy : badge[2].equals("kilometers") ? workout.m_distance * 1.609344 : workout.m_distance;
                if (total >= Double.parseDouble(badge[3])) {
                    awards.add(new Object[] { badge, workout });
                    break;
                }
            }
        }
        awards.sort(Comparator.comparing(award -> ((Workout) award[1]).m_timestamp));
        return awards;
    }

    private String[] badge(String id) {
        for (String[] badge : m_badges)
            if (badge[0].equals(id))
                return badge;
        return null;
    }

    private String badgeXml(String[] badge, String base) {
        String[] previous = null, next = null;
        double value = Double.parseDouble(badge[3]);
        for (String[] other : m_badges) {
            double otherValue = Double.parseDouble(other[3]);
            if (!other[1].equals(badge[1]) || !other[2].equals(badge[2]))
                continue;
            if (otherValue < value && (previous == null || otherValue > Double.parseDouble(previous[3])))
                previous = other;
            if (otherValue > value && (next == null || otherValue < Double.parseDouble(next[3])))
                next = other;
        }
        String attributes = " metric=\"" + badge[1] + "\" unit=\"" + badge[2] + "\"" + (next == null ? "" : " next=\"" + next[3] + "\"")
                + (previous == null ? "" : " previous=\"" + previous[3] + "\"");
        return "<progress-badge id=\"" + badge[0] + "\" hidden=\"false\" locale=\"en_US\">" + el("name", badge[4]) + el("description", badge[5])
                + el("value", attributes, badge[3]) + link("self", base + "/progress-badges/" + badge[0])
                + (next == null ? "" : link("next", base + "/progress-badges/" + next[0]))
                + link("image", base + "/progress-badge-images/" + badge[0] + "/{image-class}.png") + "</progress-badge>";
    }

    /** GET /progress-badge-images/{id}/{image-class}.png, without authentication: one filled circle. */
    private void image(HttpExchange ex, String[] parts) throws IOException {
        String[] badge = parts.length == 4 ? badge(parts[2]) : null;
        if (badge == null) {
            error(ex, 404, "progress-badge", "not-found");
            return;
        }
        int size = parts[3].contains("large") ? 96 : 48;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(METRIC_COLOURS.getOrDefault(badge[1], Color.GRAY));
        graphics.fillOval(0, 0, size, size);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    // Wire helpers

    private static Element parse(HttpExchange ex) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
    }

    private static String text(Element root, String name) {
        NodeList nodes = root.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static Element firstChild(Element element) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element)
                return (Element) node;
        return null;
    }

    private static String offset(Element root) {
        return text(root, "local-time-offset") != null ? text(root, "local-time-offset") : "+00:00";
    }

    private static Instant now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS);
    }

    private static List<Workout> sorted(List<Workout> workouts) {
        List<Workout> list = new ArrayList<>(workouts);
        list.sort(Comparator.comparing(workout -> workout.m_timestamp));
        return list;
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty())
            for (String pair : encoded.split("&"))
                values.put(URLDecoder.decode(pair.replaceFirst("=.*", ""), "UTF-8"), pair.contains("=") ? URLDecoder.decode(pair.replaceFirst("^[^=]*=", ""), "UTF-8") : "");
        return values;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String el(String name, Object value) {
        return el(name, "", value);
    }

    private static String el(String name, String attributes, Object value) {
        return "<" + name + attributes + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    private static String link(String rel, String href) {
        return "<link rel=\"" + rel + "\" href=\"" + esc(href) + "\"/>";
    }

    private static void xml(HttpExchange ex, int status, String xml) throws IOException {
        send(ex, status, "application/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int status, String field, String code) throws IOException {
        xml(ex, status, "<errors><error field=\"" + field + "\" code=\"" + code + "\"/></errors>");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null)
            ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // Stored state

    private static class Token {
        final Account m_account;
        final Instant m_expiry;

        Token(Account account, Instant expiry) {
            m_account = account;
            m_expiry = expiry;
        }
    }

    private static class Account {
        final int m_id;
        final String m_password;
        Instant m_created = Instant.now();
        /** The exerciser's fields as sent: element name, attributes, text. */
        final List<String[]> m_fields = new ArrayList<>();
        final List<Goal> m_goals = new ArrayList<>();
        final List<Workout> m_workouts = new ArrayList<>();

        Account(int id, String password) {
            m_id = id;
            m_password = password;
        }

        void setFields(Element root) {
            m_fields.clear();
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (!(node instanceof Element) || node.getNodeName().equals("password") || node.getNodeName().equals("link"))
                    continue;
                StringBuilder attributes = new StringBuilder();
                NamedNodeMap map = node.getAttributes();
                for (int i = 0; i < map.getLength(); ++i)
                    attributes.append(' ').append(map.item(i).getNodeName()).append("=\"").append(esc(map.item(i).getNodeValue())).append('"');
                m_fields.add(new String[] { node.getNodeName(), attributes.toString(), node.getTextContent().trim() });
            }
        }

        String field(String name) {
            for (String[] field : m_fields)
                if (field[0].equals(name))
                    return field[2];
            return null;
        }
    }

    private static LocalDate localDate(Instant timestamp, String offset) {
        try {
            return timestamp.atZone(ZoneId.of(offset)).toLocalDate();
        } catch (RuntimeException e) {
            return timestamp.atZone(ZoneOffset.UTC).toLocalDate();
        }
    }

    private static class Goal {
        int m_id;
        int m_workouts;
        String m_metric;
        double m_target;
        String m_focus;
        Instant m_timestamp;
        String m_offset;

        LocalDate localDate() {
            return FitnessServer.localDate(m_timestamp, m_offset);
        }
    }

    private static class Workout {
        int m_id;
        String m_activity;
        Instant m_timestamp;
        String m_offset;
        double m_duration;
        double m_distance;
        double m_energy;
        /** Weight in pounds and repetitions of each set; empty for a cardio workout. */
        final List<double[]> m_sets = new ArrayList<>();

        LocalDate localDate() {
            return FitnessServer.localDate(m_timestamp, m_offset);
        }
    }

    private static class Award {
        final String m_type;
        final int m_points;
        final LocalDate m_date;
        final Workout m_workout;

        Award(String type, int points, LocalDate date, Workout workout) {
            m_type = type;
            m_points = points;
            m_date = date;
            m_workout = workout;
        }
    }
}
