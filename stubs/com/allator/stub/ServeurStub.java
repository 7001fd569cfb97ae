/*
 * ServeurStub: a replacement of the app's server and a plain LinkedIn sign-in stand-in, for runs
 * and tests on this machine. The real server and LinkedIn can't be reached here, so this small
 * HTTP server (the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free port) answers the
 * routes the app calls under /etudiants/testroutes/, plus LinkedIn's token and profile calls under
 * /linkedin/. Its state lives in memory, seeded from stubs/serveur-data.json; every answer is
 * computed from that state. A test acts as the other side (recruiters, customer service, LinkedIn's
 * sign-in page) through the Java methods below, and each of those records the notification that
 * users/sync_notifs delivers.
 */
package com.allator.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's server and the LinkedIn sign-in stand-in, in one in-process HTTP server. Start it with
 * {@link #start()}, point the app at {@link #baseUrl()} (system property "allator.base_url", read
 * by Router) and send LinkedIn's hosts to http://127.0.0.1:PORT/linkedin/www/ and
 * http://127.0.0.1:PORT/linkedin/api/. All public methods are thread-safe.
 */
public final class ServeurStub {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String BASE_PATH = "/etudiants/testroutes/";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final int TAILLE_IMAGE = 96;

    /** Every route the app calls, with its method; nothing else is answered under BASE_PATH. */
    private static final Map<String, String> ROUTES = new LinkedHashMap<String, String>();
    /** The routes answered without a session. */
    private static final Set<String> ROUTES_PUBLIQUES = new LinkedHashSet<String>();

    static {
        ROUTES.put("users/employee/isregistered", "GET");
        ROUTES.put("users/employee/new", "POST");
        ROUTES.put("users/employee/login", "POST");
        ROUTES.put("users/employee/position/new", "POST");
        ROUTES.put("users/fcmtoken", "POST");
        ROUTES.put("users/employee/language", "POST");
        ROUTES.put("users/employee/photo", "POST");
        ROUTES.put("users/employee/synchro", "GET");
        ROUTES.put("missions/list", "GET");
        ROUTES.put("users/employee/like", "POST");
        ROUTES.put("users/employee/unlike", "POST");
        ROUTES.put("chat/help", "POST");
        ROUTES.put("chat/recruter_employee/recruter", "POST");
        ROUTES.put("mission/avis", "POST");
        ROUTES.put("users/sync_notifs", "GET");
        ROUTES.put("version/employee/android/min", "GET");

        ROUTES_PUBLIQUES.add("users/employee/isregistered");
        ROUTES_PUBLIQUES.add("users/employee/new");
        ROUTES_PUBLIQUES.add("users/employee/login");
        ROUTES_PUBLIQUES.add("version/employee/android/min");

        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final int port;
    private final SecureRandom random = new SecureRandom();

    // State, seeded from the data file; guarded by this.
    private int minVersion;
    private final List<String> prefsCatDefaut = new ArrayList<String>();
    private JSONObject serviceClient;
    private final Map<String, JSONObject> recruteurs = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> missions = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> membres = new LinkedHashMap<String, JSONObject>();
    private final Map<String, Etudiant> etudiants = new LinkedHashMap<String, Etudiant>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> jetons = new HashMap<String, String>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private long rangSession;
    private int prochainIdUser = 1;
    private long dernierInstant;
    private final Map<Integer, byte[]> images = new HashMap<Integer, byte[]>();

    /** One student of the server. */
    private static final class Etudiant {
        final String idUser;
        final String idLinkedin;
        final JSONObject profil = new JSONObject();
        final List<JSONObject> positions = new ArrayList<JSONObject>();
        byte[] photo;
        String typePhoto;
        String fcmToken;
        String language;
        final List<String> prefsCat = new ArrayList<String>();
        final Set<String> likes = new LinkedHashSet<String>();
        final List<JSONObject> avis = new ArrayList<JSONObject>();
        final List<JSONObject> aide = new ArrayList<JSONObject>();
        /** Recruiter rooms: one per current match, id_recruter -> messages, oldest first. */
        final Map<String, List<JSONObject>> salons = new LinkedHashMap<String, List<JSONObject>>();
        final List<JSONObject> notifications = new ArrayList<JSONObject>();

        Etudiant(String idUser, String idLinkedin) {
            this.idUser = idUser;
            this.idLinkedin = idLinkedin;
        }

        String prenom() {
            return profil.optString("prenom");
        }

        String nom() {
            return profil.optString("nom");
        }
    }

    /** A session cookie's owner; the newest valid session wins when several are sent. */
    private static final class Session {
        final String idUser;
        final long rang;

        Session(String idUser, long rang) {
            this.idUser = idUser;
            this.rang = rang;
        }
    }

    /** One HTTP answer. */
    private static final class Reponse {
        final int code;
        final String type;
        final byte[] corps;
        String cookie;

        Reponse(int code, String type, byte[] corps) {
            this.code = code;
            this.type = type;
            this.corps = corps;
        }

        static Reponse json(int code, JSONObject json) {
            return new Reponse(code, JSON_TYPE, json.toString().getBytes(UTF8));
        }
    }

    private ServeurStub(JSONObject donnees) throws IOException {
        charger(donnees);
        server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0), 0);
        port = server.getAddress().getPort();
        final AtomicInteger numero = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "serveur-stub-" + numero.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                traiter(exchange);
            }
        });
        server.start();
    }

    // ---------------------------------------------------------------- life cycle

    /**
     * Starts a server on a free port of 127.0.0.1, seeded from
     * user.dir + "/stubs/serveur-data.json".
     */
    public static ServeurStub start() {
        try {
            return new ServeurStub(lireDonnees());
        } catch (IOException e) {
            throw new IllegalStateException("Serveur stub: cannot start", e);
        }
    }

    private static JSONObject lireDonnees() {
        String chemin = System.getProperty("user.dir") + "/stubs/serveur-data.json";
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(chemin)), UTF8));
        } catch (IOException e) {
            throw new IllegalStateException("Serveur stub: cannot read " + chemin, e);
        } catch (JSONException e) {
            throw new IllegalStateException("Serveur stub: bad data file " + chemin, e);
        }
    }

    public int port() {
        return port;
    }

    /** The app's server address: http://127.0.0.1:PORT/etudiants/testroutes/ */
    public String baseUrl() {
        return racine() + "etudiants/testroutes/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- test controls

    /**
     * Back to the data file's state (students, missions, codes, tokens, sessions, min_version), on
     * the same port: Router reads "allator.base_url" once, so one server can serve every test.
     */
    public synchronized void reset() {
        charger(lireDonnees());
    }

    /** Forgets every session: the next call on a route that needs one gets HTTP 401. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    public synchronized void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    /**
     * Plays LinkedIn's sign-in page: an authorization code for a member of the data file, good for
     * one exchange at /linkedin/www/uas/oauth2/accessToken.
     */
    public synchronized String code(String idLinkedin) {
        if (!membres.containsKey(idLinkedin)) {
            throw new IllegalArgumentException("Unknown LinkedIn member " + idLinkedin);
        }
        String code = aleatoire();
        codes.put(code, idLinkedin);
        return code;
    }

    /** A recruiter matches the student: the room opens; notification "match". */
    public synchronized void match(String idUser, String idRecruter) {
        Etudiant e = etudiantExistant(idUser);
        JSONObject r = recruteurExistant(idRecruter);
        if (!e.salons.containsKey(idRecruter)) {
            e.salons.put(idRecruter, new ArrayList<JSONObject>());
        }
        noter(e, obj("type", "match",
                "id_recruter", idRecruter,
                "prenom_recruter", r.optString("prenom")));
    }

    /** A matched recruiter writes in the student's room; notification "chat" recruter_employee. */
    public synchronized void ecrire(String idUser, String idRecruter, String msg) {
        Etudiant e = etudiantExistant(idUser);
        JSONObject r = recruteurExistant(idRecruter);
        List<JSONObject> salon = e.salons.get(idRecruter);
        if (salon == null) {
            throw new IllegalStateException("No match between " + idUser + " and " + idRecruter);
        }
        JSONObject message = messageRE(idRecruter, r.optString("prenom"), idRecruter,
                r.optString("prenom"), r.optString("nom"), msg, prochaineDate());
        salon.add(message);
        JSONObject notif = obj("type", "chat", "chat", "recruter_employee");
        copier(message, notif);
        enregistrer(e, notif);
    }

    /** The recruiter ends the match: the room is removed; notification "delete_re". */
    public synchronized void finMatch(String idUser, String idRecruter) {
        Etudiant e = etudiantExistant(idUser);
        recruteurExistant(idRecruter);
        if (e.salons.remove(idRecruter) == null) {
            throw new IllegalStateException("No match between " + idUser + " and " + idRecruter);
        }
        noter(e, obj("type", "delete_re", "id_recruter", idRecruter));
    }

    /** Customer service answers in the student's help room; notification "chat" help. */
    public synchronized void repondreAide(String idUser, String msg) {
        Etudiant e = etudiantExistant(idUser);
        JSONObject message = obj("id_sender", serviceClient.optString("id"),
                "prenom_sender", serviceClient.optString("prenom"),
                "nom_sender", serviceClient.optString("nom"),
                "msg", msg,
                "date", prochaineDate());
        e.aide.add(message);
        JSONObject notif = obj("type", "chat", "chat", "help");
        copier(message, notif);
        enregistrer(e, notif);
    }

    /** A mission's short description changes; notification "update" to every student. */
    public synchronized void changerMission(String idMission, String descriptifCourt) {
        JSONObject mission = missions.get(idMission);
        if (mission == null) {
            throw new IllegalArgumentException("Unknown mission " + idMission);
        }
        put(mission, "descriptif_court", descriptifCourt);
        String date = prochaineDate();
        for (Etudiant e : etudiants.values()) {
            enregistrer(e, obj("type", "update", "date", date));
        }
    }

    /** The id_user of the student signed up with that LinkedIn id, or null. */
    public synchronized String idUser(String idLinkedin) {
        Etudiant e = parLinkedin(idLinkedin);
        return e == null ? null : e.idUser;
    }

    /**
     * A snapshot (a copy) of the student signed up with that LinkedIn id, or null: id_user,
     * id_linkedin, profil (the fields sent to users/employee/new), positions, photo (true when
     * uploaded), photo_type, fcm_token, language, prefs_cat, likes, avis, aide (help room),
     * salons (id_recruter -> messages), notifications.
     */
    public synchronized JSONObject etudiant(String idLinkedin) {
        Etudiant e = parLinkedin(idLinkedin);
        if (e == null) {
            return null;
        }
        JSONObject s = obj("id_user", e.idUser, "id_linkedin", e.idLinkedin);
        put(s, "profil", copie(e.profil));
        put(s, "positions", tableau(e.positions));
        put(s, "photo", e.photo != null);
        put(s, "photo_type", e.typePhoto == null ? JSONObject.NULL : e.typePhoto);
        put(s, "fcm_token", e.fcmToken == null ? JSONObject.NULL : e.fcmToken);
        put(s, "language", e.language == null ? JSONObject.NULL : e.language);
        put(s, "prefs_cat", new JSONArray(e.prefsCat));
        put(s, "likes", new JSONArray(e.likes));
        put(s, "avis", tableau(e.avis));
        put(s, "aide", tableau(e.aide));
        JSONObject salons = new JSONObject();
        for (Map.Entry<String, List<JSONObject>> salon : e.salons.entrySet()) {
            put(salons, salon.getKey(), tableau(salon.getValue()));
        }
        put(s, "salons", salons);
        put(s, "notifications", tableau(e.notifications));
        return s;
    }

    // ---------------------------------------------------------------- seeding

    private void charger(JSONObject d) {
        prefsCatDefaut.clear();
        recruteurs.clear();
        missions.clear();
        membres.clear();
        etudiants.clear();
        codes.clear();
        jetons.clear();
        sessions.clear();
        serviceClient = d.optJSONObject("service_client");
        minVersion = d.optInt("min_version", 1);
        JSONArray defaut = d.optJSONArray("prefs_cat_defaut");
        for (int i = 0; defaut != null && i < defaut.length(); i++) {
            prefsCatDefaut.add(defaut.optString(i));
        }
        JSONArray rs = d.optJSONArray("recruteurs");
        for (int i = 0; rs != null && i < rs.length(); i++) {
            JSONObject r = rs.optJSONObject(i);
            recruteurs.put(r.optString("id"), r);
        }
        JSONArray ms = d.optJSONArray("missions");
        for (int i = 0; ms != null && i < ms.length(); i++) {
            JSONObject m = copie(ms.optJSONObject(i));
            missions.put(m.optString("id"), m);
        }
        JSONArray lk = d.optJSONArray("membres_linkedin");
        for (int i = 0; lk != null && i < lk.length(); i++) {
            JSONObject m = lk.optJSONObject(i);
            membres.put(m.optString("id"), m);
        }
        JSONArray es = d.optJSONArray("etudiants");
        int maxId = 0;
        for (int i = 0; es != null && i < es.length(); i++) {
            JSONObject s = es.optJSONObject(i);
            Etudiant e = new Etudiant(s.optString("id_user"), s.optString("id_linkedin"));
            JSONObject membre = membres.get(e.idLinkedin);
            if (membre != null) {
                put(e.profil, "prenom", membre.optString("firstName"));
                put(e.profil, "nom", membre.optString("lastName"));
                put(e.profil, "email", membre.optString("emailAddress"));
                put(e.profil, "headline", membre.optString("headline"));
                put(e.profil, "industry", membre.optString("industry"));
            }
            put(e.profil, "id_linkedin", e.idLinkedin);
            e.language = s.optString("language", "fr");
            JSONArray prefs = s.optJSONArray("prefs_cat");
            if (prefs == null) {
                e.prefsCat.addAll(prefsCatDefaut);
            }
            for (int j = 0; prefs != null && j < prefs.length(); j++) {
                e.prefsCat.add(prefs.optString(j));
            }
            JSONArray likes = s.optJSONArray("likes");
            for (int j = 0; likes != null && j < likes.length(); j++) {
                e.likes.add(likes.optString(j));
            }
            JSONArray salons = s.optJSONArray("salons");
            for (int j = 0; salons != null && j < salons.length(); j++) {
                JSONObject salon = salons.optJSONObject(j);
                String idRecruter = salon.optString("id_recruter");
                JSONObject r = recruteurExistant(idRecruter);
                List<JSONObject> messages = new ArrayList<JSONObject>();
                JSONArray msgs = salon.optJSONArray("messages");
                for (int k = 0; msgs != null && k < msgs.length(); k++) {
                    JSONObject m = msgs.optJSONObject(k);
                    boolean duRecruteur = "recruteur".equals(m.optString("de"));
                    messages.add(messageRE(idRecruter, r.optString("prenom"),
                            duRecruteur ? idRecruter : e.idUser,
                            duRecruteur ? r.optString("prenom") : e.prenom(),
                            duRecruteur ? r.optString("nom") : e.nom(),
                            m.optString("msg"), m.optString("date")));
                }
                e.salons.put(idRecruter, messages);
            }
            etudiants.put(e.idUser, e);
            try {
                maxId = Math.max(maxId, Integer.parseInt(e.idUser));
            } catch (NumberFormatException ignored) {
                // not a number: the counter need not skip it
            }
        }
        prochainIdUser = maxId + 1;
    }

    // ---------------------------------------------------------------- HTTP

    private void traiter(HttpExchange ex) throws IOException {
        Reponse reponse;
        try {
            Map<String, String> params = lireParams(ex);
            synchronized (this) {
                reponse = aiguiller(ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
                        params, ex.getRequestHeaders());
            }
        } catch (Exception e) {
            e.printStackTrace();
            reponse = Reponse.json(500, obj("answer", "NO", "msg", "Server error: " + e));
        }
        try {
            if (reponse.cookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", reponse.cookie);
            }
            ex.getResponseHeaders().set("Content-Type", reponse.type);
            ex.sendResponseHeaders(reponse.code, reponse.corps.length == 0 ? -1 : reponse.corps.length);
            OutputStream out = ex.getResponseBody();
            out.write(reponse.corps);
            out.close();
        } finally {
            ex.close();
        }
    }

    private Reponse aiguiller(String methode, String chemin, Map<String, String> p, Headers h) {
        if (chemin.startsWith(BASE_PATH)) {
            return routeApp(methode, chemin.substring(BASE_PATH.length()), p, h);
        }
        if (chemin.equals("/linkedin/www/uas/oauth2/accessToken")) {
            if (!"POST".equals(methode)) {
                return Reponse.json(405, obj("error", "invalid_request"));
            }
            return jeton(p);
        }
        // Everything after /people/ is ignored, so the ~ selector and any field list in
        // parentheses select nothing. profil() returns every field of the member's data-file
        // entry, always as JSON. LinkedIn's v1 people call returns only the requested fields and
        // answers in XML unless JSON is asked for.
        if (chemin.startsWith("/linkedin/api/v1/people/")) {
            if (!"GET".equals(methode)) {
                return Reponse.json(405, obj("error", "invalid_request"));
            }
            return profil(h);
        }
        if (chemin.startsWith("/linkedin/picture/") && "GET".equals(methode)) {
            String id = decoder(chemin.substring("/linkedin/picture/".length()));
            if (!membres.containsKey(id)) {
                return introuvable();
            }
            return new Reponse(200, "image/png", image(couleur(id)));
        }
        if (chemin.startsWith("/photos/") && "GET".equals(methode)) {
            String id = decoder(chemin.substring("/photos/".length()));
            if (id.equals("default")) {
                return new Reponse(200, "image/png", image(0x9E9E9E));
            }
            Etudiant e = etudiants.get(id);
            if (e == null || e.photo == null) {
                return introuvable();
            }
            return new Reponse(200, e.typePhoto, e.photo);
        }
        return introuvable();
    }

    private Reponse routeApp(String methode, String route, Map<String, String> p, Headers h) {
        String attendue = ROUTES.get(route);
        if (attendue == null) {
            return introuvable();
        }
        if (!attendue.equals(methode)) {
            return Reponse.json(405, obj("answer", "NO", "msg", "Method not allowed"));
        }
        Etudiant e = null;
        if (!ROUTES_PUBLIQUES.contains(route)) {
            e = etudiantDeSession(h);
            if (e == null) {
                return Reponse.json(401, obj("answer", "NO", "msg", "Login needed"));
            }
        }
        switch (route) {
            case "users/employee/isregistered": {
                JSONArray contents = new JSONArray();
                contents.put(parLinkedin(p.get("id_linkedin")) != null);
                return ok("contents", contents);
            }
            case "users/employee/new":
                return nouvelEtudiant(p);
            case "users/employee/login":
                return connexion(p);
            case "users/employee/position/new": {
                JSONObject position = new JSONObject();
                String[] champs = {"title", "summary", "start_date", "end_date", "is_current",
                        "name_company", "type_company", "industry_company", "ticker_company"};
                for (String champ : champs) {
                    if (p.containsKey(champ)) {
                        put(position, champ, p.get(champ));
                    }
                }
                e.positions.add(position);
                return ok();
            }
            case "users/fcmtoken":
                if (p.get("token") == null) {
                    return non("Missing parameter token");
                }
                e.fcmToken = p.get("token");
                return ok();
            case "users/employee/language":
                if (p.get("language") == null) {
                    return non("Missing parameter language");
                }
                e.language = p.get("language");
                return ok();
            case "users/employee/photo":
                return photo(e, p.get("photo"));
            case "users/employee/synchro":
                return synchro(e);
            case "missions/list": {
                JSONArray contents = new JSONArray();
                for (JSONObject m : missions.values()) {
                    JSONObject copie = copie(m);
                    put(copie, "is_liked", e.likes.contains(m.optString("id")) ? "1" : "0");
                    contents.put(copie);
                }
                return ok("contents", contents);
            }
            case "users/employee/like":
            case "users/employee/unlike": {
                String idMission = p.get("id_mission");
                if (idMission == null || !missions.containsKey(idMission)) {
                    return non("Unknown mission");
                }
                if (route.equals("users/employee/like")) {
                    e.likes.add(idMission);
                } else {
                    e.likes.remove(idMission);
                }
                return ok();
            }
            case "chat/help": {
                String msg = p.get("msg");
                if (msg == null) {
                    return non("Missing parameter msg");
                }
                String date = prochaineDate();
                e.aide.add(obj("id_sender", e.idUser, "prenom_sender", e.prenom(),
                        "nom_sender", e.nom(), "msg", msg, "date", date));
                return ok("date", date);
            }
            case "chat/recruter_employee/recruter": {
                String msg = p.get("msg");
                String idRecruter = p.get("id_recruter");
                if (msg == null) {
                    return non("Missing parameter msg");
                }
                List<JSONObject> salon = idRecruter == null ? null : e.salons.get(idRecruter);
                if (salon == null) {
                    return non("No match");
                }
                String date = prochaineDate();
                salon.add(messageRE(idRecruter, recruteurs.get(idRecruter).optString("prenom"),
                        e.idUser, e.prenom(), e.nom(), msg, date));
                return ok("date", date);
            }
            case "mission/avis":
                e.avis.add(obj("fairplay", val(p.get("fairplay")), "avis", val(p.get("avis")),
                        "date", prochaineDate()));
                return ok();
            case "users/sync_notifs": {
                String apres = p.get("date") == null ? "" : p.get("date");
                JSONArray contents = new JSONArray();
                for (JSONObject n : e.notifications) {
                    if (n.optString("date").compareTo(apres) > 0) {
                        contents.put(copie(n));
                    }
                }
                return ok("contents", contents);
            }
            case "version/employee/android/min":
                return ok("min_version", minVersion);
            default:
                return introuvable();
        }
    }

    private Reponse nouvelEtudiant(Map<String, String> p) {
        String idLinkedin = p.get("id_linkedin");
        if (idLinkedin == null || idLinkedin.isEmpty()) {
            return non("Missing parameter id_linkedin");
        }
        if (parLinkedin(idLinkedin) != null) {
            return non("Duplicate entry");
        }
        Etudiant e = new Etudiant(String.valueOf(prochainIdUser++), idLinkedin);
        for (Map.Entry<String, String> champ : p.entrySet()) {
            if (!champ.getKey().equals("accesstoken")) {
                put(e.profil, champ.getKey(), champ.getValue());
            }
        }
        e.fcmToken = p.get("fcm_token");
        e.language = p.get("language");
        e.prefsCat.addAll(prefsCatDefaut);
        etudiants.put(e.idUser, e);
        Reponse r = ok("id_user", e.idUser);
        r.cookie = nouvelleSession(e);
        return r;
    }

    private Reponse connexion(Map<String, String> p) {
        String idLinkedin = p.get("id_linkedin");
        Etudiant e = parLinkedin(idLinkedin);
        String membre = p.get("accesstoken") == null ? null : jetons.get(p.get("accesstoken"));
        if (e == null || membre == null || !membre.equals(idLinkedin)) {
            return Reponse.json(200, obj("answer", "NO"));
        }
        Reponse r = ok("id_user", e.idUser);
        r.cookie = nouvelleSession(e);
        return r;
    }

    private Reponse photo(Etudiant e, String base64) {
        if (base64 == null) {
            return non("Missing parameter photo");
        }
        byte[] octets;
        try {
            octets = Base64.getMimeDecoder().decode(base64.trim());
        } catch (IllegalArgumentException ex) {
            return non("Bad photo");
        }
        String type = typeImage(octets);
        if (type == null) {
            return non("Not an image");
        }
        e.photo = octets;
        e.typePhoto = type;
        return ok();
    }

    private Reponse synchro(Etudiant e) {
        JSONArray prefs = new JSONArray();
        for (String cat : e.prefsCat) {
            prefs.put(obj("id_category", cat));
        }
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (List<JSONObject> salon : e.salons.values()) {
            messages.addAll(salon);
        }
        // stable: messages of the same date keep their room order
        Collections.sort(messages, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString("date").compareTo(b.optString("date"));
            }
        });
        JSONObject r = obj("answer", "OK");
        put(r, "prefs_cat", prefs);
        put(r, "url_photo", racine() + "photos/" + (e.photo != null ? e.idUser : "default"));
        put(r, "chat_recruter_employee", tableau(messages));
        return Reponse.json(200, r);
    }

    private Reponse jeton(Map<String, String> p) {
        // Only grant_type and code are checked here. client_id, client_secret and redirect_uri are
        // never read, so any values, or none, are accepted. LinkedIn's token endpoint refuses the
        // exchange when the client credentials are missing or wrong, or when redirect_uri differs
        // from the one used at sign-in.
        if (!"authorization_code".equals(p.get("grant_type"))) {
            return Reponse.json(400, obj("error", "unsupported_grant_type"));
        }
        // A code is single-use here, as with LinkedIn, but it stays valid until it is used or
        // reset() runs. LinkedIn's authorization codes expire a short time after they are issued.
        String membre = p.get("code") == null ? null : codes.remove(p.get("code"));
        if (membre == null) {
            return Reponse.json(400, obj("error", "invalid_grant"));
        }
        String jeton = aleatoire();
        // The token stays in jetons until reset() runs, so it never expires in this stub, although
        // expires_in promises a limited lifetime. LinkedIn stops accepting a token once that
        // lifetime ends.
        jetons.put(jeton, membre);
        JSONObject r = obj("access_token", jeton);
        put(r, "expires_in", 5184000);
        return Reponse.json(200, r);
    }

    private Reponse profil(Headers h) {
        String auth = h.getFirst("Authorization");
        String membre = null;
        if (auth != null && auth.startsWith("Bearer ")) {
            membre = jetons.get(auth.substring("Bearer ".length()).trim());
        }
        if (membre == null) {
            JSONObject r = obj("errorCode", 0, "message", "Invalid access token.");
            put(r, "status", 401);
            return Reponse.json(401, r);
        }
        JSONObject donnees = membres.get(membre);
        JSONObject profil = new JSONObject();
        JSONArray noms = donnees.names();
        for (int i = 0; noms != null && i < noms.length(); i++) {
            String nom = noms.optString(i);
            if (!nom.equals("positions")) {
                put(profil, nom, donnees.opt(nom));
            }
        }
        put(profil, "pictureUrl", racine() + "linkedin/picture/" + membre);
        JSONArray positions = donnees.optJSONArray("positions");
        if (positions != null) {
            JSONObject p = new JSONObject();
            put(p, "_total", positions.length());
            put(p, "values", positions);
            put(profil, "positions", p);
        }
        return Reponse.json(200, copie(profil));
    }

    // ---------------------------------------------------------------- helpers

    private String racine() {
        return "http://127.0.0.1:" + port + "/";
    }

    private Reponse ok() {
        return Reponse.json(200, obj("answer", "OK"));
    }

    private Reponse ok(String cle, Object valeur) {
        JSONObject r = obj("answer", "OK");
        put(r, cle, valeur);
        return Reponse.json(200, r);
    }

    private Reponse non(String msg) {
        return Reponse.json(200, obj("answer", "NO", "msg", msg));
    }

    private Reponse introuvable() {
        return Reponse.json(404, obj("answer", "NO", "msg", "Unknown route"));
    }

    private Etudiant parLinkedin(String idLinkedin) {
        if (idLinkedin == null) {
            return null;
        }
        for (Etudiant e : etudiants.values()) {
            if (e.idLinkedin.equals(idLinkedin)) {
                return e;
            }
        }
        return null;
    }

    private Etudiant etudiantExistant(String idUser) {
        Etudiant e = idUser == null ? null : etudiants.get(idUser);
        if (e == null) {
            throw new IllegalArgumentException("Unknown student " + idUser);
        }
        return e;
    }

    private JSONObject recruteurExistant(String idRecruter) {
        JSONObject r = idRecruter == null ? null : recruteurs.get(idRecruter);
        if (r == null) {
            throw new IllegalArgumentException("Unknown recruiter " + idRecruter);
        }
        return r;
    }

    private String nouvelleSession(Etudiant e) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, new Session(e.idUser, ++rangSession));
        return "session=" + id + "; Path=/";
    }

    /** The student of the newest valid session among the Cookie header's "session=X" tokens. */
    private Etudiant etudiantDeSession(Headers h) {
        List<String> valeurs = h.get("Cookie");
        Session meilleure = null;
        for (int i = 0; valeurs != null && i < valeurs.size(); i++) {
            for (String morceau : valeurs.get(i).split(";")) {
                String t = morceau.trim();
                if (t.startsWith("session=")) {
                    Session s = sessions.get(t.substring("session=".length()).trim());
                    if (s != null && etudiants.containsKey(s.idUser)
                            && (meilleure == null || s.rang > meilleure.rang)) {
                        meilleure = s;
                    }
                }
            }
        }
        return meilleure == null ? null : etudiants.get(meilleure.idUser);
    }

    /** Records a notification dated now (strictly after the previous one). */
    private void noter(Etudiant e, JSONObject notif) {
        put(notif, "date", prochaineDate());
        enregistrer(e, notif);
    }

    private void enregistrer(Etudiant e, JSONObject notif) {
        e.notifications.add(notif);
    }

    /**
     * UTC "yyyy-MM-dd HH:mm:ss", each one strictly later than the previous one handed out and
     * never ahead of the clock: a second date in the same second waits for the next one.
     */
    private String prochaineDate() {
        while (System.currentTimeMillis() / 1000 * 1000 <= dernierInstant) {
            try {
                Thread.sleep(1000 - System.currentTimeMillis() % 1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        dernierInstant = System.currentTimeMillis() / 1000 * 1000;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(dernierInstant));
    }

    private static JSONObject messageRE(String idRecruter, String prenomRecruter, String idSender,
                                        String prenomSender, String nomSender, String msg, String date) {
        return obj("id_recruter", idRecruter, "prenom_recruter", prenomRecruter,
                "id_sender", idSender, "prenom_sender", prenomSender, "nom_sender", nomSender,
                "msg", msg, "date", date);
    }

    private String aleatoire() {
        byte[] octets = new byte[24];
        random.nextBytes(octets);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(octets);
    }

    private static Map<String, String> lireParams(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        analyser(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream corps = new ByteArrayOutputStream();
        byte[] tampon = new byte[8192];
        int n;
        while ((n = in.read(tampon)) > 0) {
            corps.write(tampon, 0, n);
        }
        in.close();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (corps.size() > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
            analyser(new String(corps.toByteArray(), UTF8), p);
        }
        return p;
    }

    private static void analyser(String encode, Map<String, String> p) {
        if (encode == null || encode.isEmpty()) {
            return;
        }
        for (String paire : encode.split("&")) {
            if (paire.isEmpty()) {
                continue;
            }
            int egal = paire.indexOf('=');
            String cle = egal < 0 ? paire : paire.substring(0, egal);
            String valeur = egal < 0 ? "" : paire.substring(egal + 1);
            p.put(decoder(cle), decoder(valeur));
        }
    }

    private static String decoder(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String typeImage(byte[] o) {
        if (o.length > 8 && (o[0] & 0xFF) == 0x89 && o[1] == 'P' && o[2] == 'N' && o[3] == 'G') {
            return "image/png";
        }
        if (o.length > 3 && (o[0] & 0xFF) == 0xFF && (o[1] & 0xFF) == 0xD8 && (o[2] & 0xFF) == 0xFF) {
            return "image/jpeg";
        }
        if (o.length > 6 && o[0] == 'G' && o[1] == 'I' && o[2] == 'F' && o[3] == '8') {
            return "image/gif";
        }
        if (o.length > 12 && o[0] == 'R' && o[1] == 'I' && o[2] == 'F' && o[3] == 'F'
                && o[8] == 'W' && o[9] == 'E' && o[10] == 'B' && o[11] == 'P') {
            return "image/webp";
        }
        return null;
    }

    /** A colour of its own for each LinkedIn member's picture. */
    private static int couleur(String id) {
        int h = id.hashCode();
        return ((h & 0x7F) + 0x40) << 16 | (((h >> 8) & 0x7F) + 0x40) << 8 | (((h >> 16) & 0x7F) + 0x40);
    }

    /** A small solid-colour PNG, made here (headless AWT); cached per colour. */
    private byte[] image(int rgb) {
        byte[] png = images.get(rgb);
        if (png != null) {
            return png;
        }
        BufferedImage img = new BufferedImage(TAILLE_IMAGE, TAILLE_IMAGE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < TAILLE_IMAGE; y++) {
            for (int x = 0; x < TAILLE_IMAGE; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        png = out.toByteArray();
        images.put(rgb, png);
        return png;
    }

    private static Object val(String s) {
        return s == null ? JSONObject.NULL : s;
    }

    private static JSONObject obj(Object... clesValeurs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < clesValeurs.length; i += 2) {
            put(o, (String) clesValeurs[i], clesValeurs[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String cle, Object valeur) {
        try {
            o.put(cle, valeur);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copier(JSONObject de, JSONObject vers) {
        JSONArray noms = de.names();
        for (int i = 0; noms != null && i < noms.length(); i++) {
            put(vers, noms.optString(i), de.opt(noms.optString(i)));
        }
    }

    private static JSONObject copie(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray tableau(List<JSONObject> liste) {
        JSONArray a = new JSONArray();
        for (JSONObject o : liste) {
            a.put(copie(o));
        }
        return a;
    }
}
