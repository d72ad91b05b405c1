/*
 * Stands in for the app's REST API (".../api/v2/", see io/ApiService.kt) and its WordPress news
 * site (".../wp-json/wp/v2/posts", see io/WpApiService.kt), for tests and local runs. Every answer
 * is computed from stub-data.json and the ids in the path; placeholder images come from /images/.
 */
package com.selvimex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvimex.stub.StubData.Competition;
import com.selvimex.stub.StubData.Event;
import com.selvimex.stub.StubData.Match;
import com.selvimex.stub.StubData.MatchDay;
import com.selvimex.stub.StubData.News;
import com.selvimex.stub.StubData.Player;
import com.selvimex.stub.StubData.Row;
import com.selvimex.stub.StubData.Team;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
    /**
     * Page size shared by the WordPress posts route and the noticias route, so both split the news
     * alike; for example, 10 news give pages 1 to 3, and the third holds 2.
     */
    private static final int NEWS_PER_PAGE = 4;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Thrown by the lookups when the path names something the data does not hold; answered with 404. */
    private static final class NotFound extends RuntimeException {
        /**
         * No message, cause, suppression or stack trace: the exception only carries control to the
         * 404 branch of handle, so throwing it stays cheap.
         */
        NotFound() { super(null, null, false, false); }
    }

    private final StubData data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;

    private ApiServer(StubData data, HttpServer server, ExecutorService executor) {
        this.data = data;
        this.server = server;
        this.executor = executor;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Binds 127.0.0.1 (port 0 = a free port), loads the data and starts serving. */
    public static ApiServer start(int port) {
        // The data is loaded before the socket is bound, so a missing or malformed stub-data.json
        // fails start without leaving a server open.
        StubData data = StubData.load();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            // Daemon threads never keep the JVM alive by themselves; the cached pool adds a thread
            // for each request that runs at the same time as others.
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-api");
                t.setDaemon(true);
                return t;
            });
            ApiServer api = new ApiServer(data, server, executor);
            // One context on "/" sends every path to handle, which does all the routing itself.
            server.createContext("/", api::handle);
            server.setExecutor(executor);
            server.start();
            return api;
        } catch (IOException e) {
            // A bind failure, such as a port already in use, reaches the caller unchecked.
            throw new UncheckedIOException(e);
        }
    }

    public String apiUrl() { return base + "/api/v2/"; }

    public String wpUrl() { return base + "/wp-json/wp/v2/"; }

    /**
     * stop(0) closes the listener without waiting for open exchanges, and the pool's threads are
     * then interrupted.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        // The first argument is the port and defaults to 8080; a non-numeric argument throws
        // NumberFormatException before anything is bound.
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API:       " + api.apiUrl());
        System.out.println("WordPress: " + api.wpUrl());
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        // getPath gives the decoded path without the query string, so posts reads the raw query
        // separately.
        String path = ex.getRequestURI().getPath();
        try {
            // Only GET is answered; any other method gets 405 with the same error body that 404
            // and 500 use.
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, error("Método no permitido: " + ex.getRequestMethod()));
            } else if (path.startsWith("/images/")) {
                image(ex, path.substring("/images/".length()));
            } else if (path.matches("/wp-json/wp/v2/posts/?")) {
                posts(ex, ex.getRequestURI().getRawQuery());
            } else if (path.startsWith("/api/v2/")) {
                // "/api/v2/jornadas/1/2" becomes ["jornadas","1","2"]; split drops trailing empty
                // strings, so a trailing slash changes nothing, and "/api/v2/" alone gives [""],
                // which api answers with 404.
                send(ex, 200, api(path.substring("/api/v2/".length()).split("/")));
            } else {
                throw new NotFound();
            }
        } catch (NotFound e) {
            send(ex, 404, error("No encontrado: " + path));
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Any other runtime failure, such as a null field in the data, becomes 500 with the
            // exception's text as the message.
            send(ex, 500, error(String.valueOf(e)));
        } finally {
            // Closing in finally ends the exchange on every branch, including when a send fails.
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        // The body is turned into bytes first, so its exact length is known for the Content-Length
        // header.
        write(ex, status, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void write(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    /**
     * Error bodies have the shape {"resultado": false, "mensaje": text}.
     */
    private static JsonObject error(String message) { return obj("resultado", false, "mensaje", message); }

    private void image(HttpExchange ex, String name) throws IOException {
        // The name may hold only letters, digits, '_' and '-' before ".png", so "logo_1.png" is
        // looked up while "a/b.png" or "x.jpg" gets 404 without touching the class path.
        if (!name.matches("[A-Za-z0-9_-]+\\.png")) throw new NotFound();
        byte[] bytes;
        try (InputStream in = ApiServer.class.getResourceAsStream("/images/" + name)) {
            // getResourceAsStream gives null for a resource that is not there, which becomes 404.
            if (in == null) throw new NotFound();
            bytes = in.readAllBytes();
        }
        write(ex, 200, "image/png", bytes);
    }

    /** WordPress GET posts?page=N: a plain array, and 400 past the last page like WordPress. */
    private void posts(HttpExchange ex, String query) throws IOException {
        // With no page parameter the first page is served; if page occurs twice the last one wins,
        // and a non-numeric value becomes 0 so it gets the invalid-parameter answer.
        int page = 1;
        for (String p : query == null ? new String[0] : query.split("&")) {
            if (!p.startsWith("page=")) continue;
            try { page = Integer.parseInt(p.substring(5)); } catch (NumberFormatException e) { page = 0; }
        }
        List<News> news = sortedNews();
        // Ceiling division: 9 news give (9 + 3) / 4 = 3 pages; with no news there are 0 pages, so
        // even page 1 gets the "larger than" 400.
        int pages = (news.size() + NEWS_PER_PAGE - 1) / NEWS_PER_PAGE;
        // The total headers are set before branching, so they go out with the 400 answers as well
        // as with the 200.
        ex.getResponseHeaders().set("X-WP-Total", String.valueOf(news.size()));
        ex.getResponseHeaders().set("X-WP-TotalPages", String.valueOf(pages));
        if (page < 1 || page > pages) {
            send(ex, 400, page < 1
                    ? obj("code", "rest_invalid_param", "message", "Invalid parameter(s): page", "data", obj("status", 400))
                    : obj("code", "rest_post_invalid_page_number",
                          "message", "The page number requested is larger than the number of pages available.", "data", obj("status", 400)));
        } else {
            // page is known to be within 1 to pages here, so newsPage cannot throw NotFound.
            send(ex, 200, newsPage(news, page));
        }
    }

    // ---- API routes ----------------------------------------------------------------------------

    private JsonObject api(String[] seg) {
        // Every segment after the route name must be an integer, or the answer is 404.
        int[] a = new int[seg.length - 1];
        try {
            for (int i = 1; i < seg.length; i++) a[i - 1] = Integer.parseInt(seg[i]);
        } catch (NumberFormatException e) {
            throw new NotFound();
        }
        // The key joins the route name and the count of numbers, so "partidos-por-jornada/1/2/4"
        // selects "partidos-por-jornada/3" with a = {1, 2, 4}; two-number routes take the league
        // id, then the competition id.
        switch (seg[0] + "/" + a.length) {
            case "jornadas/2": return matchDays(competition(a[0], a[1]));
            case "partidos-por-jornada/3": return matchesOfDay(competition(a[0], a[1]), a[2]);
            case "partidos-agrupados-campeonato/0": return todayByCompetition();
            case "posiciones/2": return withAd(obj("posiciones", table(List.of(competition(a[0], a[1])))), "posiciones");
            // The accumulated table adds up every competition of the league that holds the
            // requested one.
            case "acumulada/2": return withAd(obj("posiciones", table(competition(a[0], a[1]).league.campeonatos)), "acumulada");
            case "partido/1": return obj("partido", match(match(a[0])));
            case "narracion/1": return narration(match(a[0]));
            case "eventos/1": return highlights(match(a[0]));
            case "campeonato/2": return obj("campeonato", competition(competition(a[0], a[1]), true));
            case "goleadores/2": return withAd(obj("goleadores", scorers(competition(a[0], a[1]))), "goleadores");
            case "porteros/2": return withAd(obj("porteros", goalkeepers(competition(a[0], a[1]))), "porteros");
            case "alineaciones/1": return lineups(match(a[0]));
            case "equipos/2": return obj("equipos", teams(competition(a[0], a[1])));
            case "plantilla/3": return squad(competition(a[0], a[1]), a[2]);
            case "resumen/3": return resume(competition(a[0], a[1]), a[2]);
            // Out-of-range pages give 404 here, unlike the WordPress route, which answers 400.
            case "noticias/1": return withAd(obj("noticias", newsPage(sortedNews(), a[0])), "noticias");
            case "campeonatos/0": return competitions();
            // True when the client's version is below the stored one, so client 5 against stored 7
            // gives true and 7 gives false.
            case "actualizar-android/1": return obj("actualizar", a[0] < data.version_android);
            default: throw new NotFound();
        }
    }

    /**
     * Both ids must match; the same competition id under another league is not found.
     */
    private Competition competition(int leagueId, int competitionId) {
        return data.competitions().stream().filter(c -> c.league.id == leagueId && c.id == competitionId)
                .findFirst().orElseThrow(NotFound::new);
    }

    private Team team(Competition c, int teamId) {
        // The team must be listed in the competition, so a real team id from another competition
        // still gives 404.
        if (!c.equipos.contains(teamId)) throw new NotFound();
        return data.teams.get(teamId);
    }

    private Match match(int id) {
        // Looks through the matches of every competition, which load gathered by id.
        Match m = data.matches.get(id);
        if (m == null) throw new NotFound();
        return m;
    }

    /**
     * Sets mostrar_anuncio on every answer, and adds the ad stored for the screen name when there
     * is one; the stored ad needs a string "imagen".
     */
    private JsonObject withAd(JsonObject o, String screen) {
        JsonObject ad = data.anuncios.get(screen);
        o.addProperty("mostrar_anuncio", ad != null);
        if (ad != null) {
            // A deep copy keeps the stored ad's image name unchanged, so later requests do not
            // wrap an already built URL again.
            JsonObject copy = ad.deepCopy();
            copy.addProperty("imagen", img(ad.get("imagen").getAsString()));
            o.add("anuncio", copy);
        }
        return o;
    }

    /** The match days, and as jornada_actual the one holding today, else the next upcoming, else the last. */
    private JsonObject matchDays(Competition c) {
        JsonArray days = new JsonArray();
        MatchDay current = null;
        int nearest = Integer.MAX_VALUE; // smallest day offset >= 0 seen so far; today (0) beats any later date
        for (MatchDay d : c.jornadas) {
            days.add(obj("id", d.id, "nombre", d.nombre));
            // Only matches today or later are counted, with a strict comparison, so of two days
            // holding the same nearest date, the first in the list wins; with dates -7, 0 and 7,
            // the day holding the match at 0 is chosen.
            for (Match m : d.partidos) if (m.dia >= 0 && m.dia < nearest) { nearest = m.dia; current = d; }
        }
        // When every match is past, the last match day is taken; a competition without match days
        // reports 0.
        if (current == null && !c.jornadas.isEmpty()) current = c.jornadas.get(c.jornadas.size() - 1);
        return obj("jornadas", days, "jornada_actual", current == null ? 0 : current.id);
    }

    private JsonObject matchesOfDay(Competition c, int dayId) {
        // An unknown day id gives 404.
        MatchDay day = c.jornadas.stream().filter(d -> d.id == dayId).findFirst().orElseThrow(NotFound::new);
        // TreeMap keys the groups by day offset in ascending order, so past dates come before
        // today and later ones.
        Map<Integer, List<Match>> byDate = new TreeMap<>();
        for (Match m : day.partidos) byDate.computeIfAbsent(m.dia, k -> new ArrayList<>()).add(m);
        JsonArray dates = new JsonArray();
        byDate.forEach((dia, list) -> dates.add(dateGroup(dia, list)));
        return obj("fechas_partidos", dates);
    }

    private JsonObject dateGroup(int dia, List<Match> list) {
        // Sorts the list in place by hour, then id; both callers pass a list built just for this
        // call.
        list.sort(StubData.BY_DATE);
        JsonArray ms = new JsonArray();
        for (Match m : list) ms.add(match(m));
        return obj("fecha", date(dia), "partidos", ms);
    }

    private JsonObject todayByCompetition() {
        JsonArray groups = new JsonArray();
        for (Competition c : data.competitions()) {
            List<Match> today = new ArrayList<>();
            // Day offset 0 is today; competitions with no match today are left out of the answer.
            for (Match m : StubData.matchesOf(c)) if (m.dia == 0) today.add(m);
            if (today.isEmpty()) continue;
            JsonArray dates = new JsonArray();
            dates.add(dateGroup(0, today));
            // The competition is embedded without its matches, since only today's are shown, in
            // the group.
            groups.add(obj("campeonato", competition(c, false), "fechas_partidos", dates));
        }
        return withAd(obj("campeonatos", groups), "partidos-agrupados-campeonato");
    }

    private JsonObject competitions() {
        JsonArray list = new JsonArray();
        for (Competition c : data.competitions()) list.add(competition(c, false));
        // The external competitions are passed through as the JSON array read from the data file.
        return withAd(obj("campeonatos", list, "campeonatos_externos", data.campeonatos_externos), "campeonatos");
    }

    private JsonArray table(List<Competition> comps) {
        JsonArray rows = new JsonArray();
        // Positions count from 1 in the order of data.table, so teams tied on every criterion
        // still get different positions.
        int pos = 1;
        for (Row r : data.table(comps)) {
            rows.add(obj("posicion", pos++, "equipo", r.team.nombre, "logo_equipo", img(r.team.logo), "equipo_id", r.team.id,
                    "puntos", r.points(), "partidos_jugados", r.played, "partidos_ganados", r.won,
                    "partidos_empatados", r.tied, "partidos_perdidos", r.lost,
                    "goles_favor", r.goalsFor, "goles_contra", r.goalsAgainst));
        }
        return rows;
    }

    /** Goal events of the competition's started matches; minutes are 90 per finished match of the scorer's team. */
    private JsonArray scorers(Competition c) {
        // The key joins team id and player name, so two players of the same name in different
        // teams are counted apart.
        Map<String, int[]> goals = new HashMap<>();       // "teamId|player" -> {goals}
        Map<Integer, Integer> finished = new HashMap<>(); // teamId -> finished matches
        for (Match m : StubData.matchesOf(c)) {
            if (m.finished()) {
                finished.merge(m.local, 1, Integer::sum);
                finished.merge(m.visita, 1, Integer::sum);
            }
            // Goals count for matches in play as well as finished ones, while minutes count
            // finished matches only.
            if (!m.started()) continue;
            for (Event e : m.eventos) {
                // A goal's side is mapped to the team playing on it in that match.
                if (e.goal()) goals.computeIfAbsent(data.team(m, e.equipo).id + "|" + e.jugador, k -> new int[1])[0]++;
            }
        }
        List<JsonObject> list = new ArrayList<>();
        goals.forEach((key, g) -> {
            // The team id is the text before the first '|', which a number never contains.
            Team t = data.teams.get(Integer.parseInt(key.substring(0, key.indexOf('|'))));
            list.add(obj("equipo", t.nombre, "logo_equipo", img(t.logo), "jugador", key.substring(key.indexOf('|') + 1),
                    "goles", g[0], "minutos", 90 * finished.getOrDefault(t.id, 0)));
        });
        // Most goals first, then fewer minutes, then player name by the Spanish collator.
        list.sort(Comparator.comparingInt((JsonObject o) -> -o.get("goles").getAsInt())
                .thenComparingInt(o -> o.get("minutos").getAsInt())
                .thenComparing(o -> o.get("jugador").getAsString(), StubData.NAMES));
        return ranked(list);
    }

    /** Each team's goalkeeper with the goals conceded in finished matches; goles, promedio, partidos_jugados are strings. */
    private JsonArray goalkeepers(Competition c) {
        List<JsonObject> list = new ArrayList<>();
        for (Row r : data.table(List.of(c))) {
            // A team with no finished match gets 0; 5 goals conceded over 4 matches give "1.25".
            double avg = r.played == 0 ? 0 : (double) r.goalsAgainst / r.played;
            list.add(obj("equipo", r.team.nombre, "logo_equipo", img(r.team.logo), "jugador", r.team.goalkeeper().nombre,
                    "goles", String.valueOf(r.goalsAgainst), "promedio", String.format(Locale.ROOT, "%.2f", avg),
                    "partidos_jugados", String.valueOf(r.played)));
        }
        // The values are stored as strings, so the sort parses them: lowest average first, then
        // more matches played, then team name.
        list.sort(Comparator.comparingDouble((JsonObject o) -> Double.parseDouble(o.get("promedio").getAsString()))
                .thenComparingInt(o -> -Integer.parseInt(o.get("partidos_jugados").getAsString()))
                .thenComparing(o -> o.get("equipo").getAsString(), StubData.NAMES));
        return ranked(list);
    }

    /**
     * Builds new objects starting with posicion, so it is the first key of each entry in the JSON
     * output.
     */
    private static JsonArray ranked(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        int pos = 1;
        for (JsonObject o : list) {
            JsonObject r = obj("posicion", pos++);
            o.entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
            out.add(r);
        }
        return out;
    }

    private JsonArray teams(Competition c) {
        JsonArray list = new JsonArray();
        // Teams come out in the order of the competition's equipos list.
        for (int id : c.equipos) list.add(team(data.teams.get(id)));
        return list;
    }

    /** The squad with minutes (90 per finished match for the first eleven, adjusted by substitutions), goals and cards from the events. */
    private JsonObject squad(Competition c, int teamId) {
        Team t = team(c, teamId);
        // Index 0 holds minutes, 1 goals, 2 yellow cards, 3 double yellows and 4 red cards.
        Map<String, int[]> stats = new HashMap<>(); // name -> {minutes, goals, yellows, double yellows, reds}
        for (Player p : t.plantilla) stats.put(p.nombre, new int[5]);
        for (Match m : StubData.matchesOf(c)) {
            // Matches in play count for goals and cards; minutes are added only for finished
            // matches, below.
            if (!m.involves(teamId) || !m.started()) continue;
            String side = m.local == teamId ? "local" : "visita";
            Map<String, Integer> minutes = new HashMap<>();
            // The first eleven of the squad are taken to play all 90 minutes unless an event
            // changes that.
            for (int i = 0; i < Math.min(11, t.plantilla.size()); i++) minutes.put(t.plantilla.get(i).nombre, 90);
            Map<String, Integer> yellows = new HashMap<>();
            for (Event e : m.chronological()) {
                // Only events of this team's side are read; events without a side are skipped.
                if (!side.equals(e.equipo)) continue;
                if (e.evento_id == 9) {
                    // A substitution at minute 60 gives the player going off 60, replacing a
                    // starter's 90, and the player coming on 30.
                    minutes.put(e.jugador_sale, e.minuto);
                    minutes.put(e.jugador_entra, 90 - e.minuto);
                }
                int[] s = stats.get(e.jugador);
                // Events naming someone outside the squad, or no player at all, stop here;
                // substitutions were handled above for that reason.
                if (s == null) continue;
                if (e.goal()) s[1]++;
                if (e.evento_id == 10) {
                    s[2]++;
                    // merge returns the new count, so only the second yellow of a match adds a
                    // double yellow, not a third.
                    if (yellows.merge(e.jugador, 1, Integer::sum) == 2) s[3]++; // second yellow in the same match
                }
                if (e.evento_id == 11) s[4]++;
            }
            // Names absent from the squad, such as a substitute not listed in it, are dropped.
            if (m.finished()) minutes.forEach((name, min) -> { if (stats.containsKey(name)) stats.get(name)[0] += min; });
        }
        JsonArray players = new JsonArray();
        for (Player p : t.plantilla) {
            int[] s = stats.get(p.nombre);
            // minutos_jugados is sent as a string, while the other counts are numbers.
            players.add(obj("nombre", p.nombre, "edad", p.edad, "minutos_jugados", String.valueOf(s[0]), "goles", s[1],
                    "tarjetas_amarillas", s[2], "dobles_amarillas", s[3], "tarjetas_rojas", s[4]));
        }
        return obj("plantilla", players, "equipo", team(t));
    }

    private JsonObject resume(Competition c, int teamId) {
        Team t = team(c, teamId);
        List<Match> played = new ArrayList<>();
        // matchesOf is oldest first, so inserting at index 0 reverses it.
        for (Match m : StubData.matchesOf(c)) if (m.finished() && m.involves(teamId)) played.add(0, m); // latest first
        int won = 0, tied = 0, lost = 0;
        JsonArray last = new JsonArray();
        for (Match m : played) {
            int[] g = StubData.score(m);
            // The difference is taken from the team's side: a 1–2 result counts as a win when the
            // team plays away.
            int diff = m.local == teamId ? g[0] - g[1] : g[1] - g[0];
            if (diff > 0) won++; else if (diff == 0) tied++; else lost++;
            // The win, draw and loss counts cover every finished match, but only the latest five
            // are listed.
            if (last.size() < 5) last.add(match(m));
        }
        return obj("equipo", team(t), "ganados", won, "empatados", tied, "perdidos", lost, "partidos", last,
                "posiciones", table(List.of(c)));
    }

    /** First eleven of each squad start, the rest are substitutes. */
    private JsonObject lineups(Match m) {
        // Line-ups come from squad order alone, not from the match's events; a squad of eleven or
        // fewer has no substitutes.
        Team home = data.teams.get(m.local), away = data.teams.get(m.visita);
        return obj("alineaciones_local", players(home, 0, 11), "alineaciones_visita", players(away, 0, 11),
                "suplentes_local", players(home, 11, Integer.MAX_VALUE), "suplentes_visita", players(away, 11, Integer.MAX_VALUE),
                "dt_local", home.dt, "dt_visita", away.dt, "partido", match(m));
    }

    private static JsonArray players(Team t, int from, int to) {
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(to, t.plantilla.size()); i++) list.add(obj("jugador", t.plantilla.get(i).nombre));
        return list;
    }

    /** Every event, newest first, each with the running score at that moment. */
    private JsonObject narration(Match m) {
        Team home = data.teams.get(m.local), away = data.teams.get(m.visita);
        int[] g = new int[2];
        List<JsonObject> events = new ArrayList<>();
        for (Event e : m.chronological()) {
            // The goal is counted before the event is added, so a goal's entry already shows the
            // score including itself.
            if (e.goal()) g["local".equals(e.equipo) ? 0 : 1]++;
            events.add(obj("evento_id", e.evento_id, "comentario", nz(e.comentario), "minuto", e.minuto,
                    "imagen", e.equipo == null ? "" : img(data.team(m, e.equipo).logo),
                    "equipo_local", home.nombre, "logo_equipo_local", img(home.logo), "goles_equipo_local", g[0],
                    "equipo_visita", away.nombre, "logo_equipo_visita", img(away.logo), "goles_equipo_visita", g[1],
                    "jugador", nz(e.jugador), "jugador_sale", nz(e.jugador_sale), "jugador_entra", nz(e.jugador_entra),
                    "equipo_anota", e.goal() ? e.equipo : ""));
        }
        JsonArray newestFirst = new JsonArray();
        // Events are built in minute order to keep the running score right, then reversed.
        for (int i = events.size() - 1; i >= 0; i--) newestFirst.add(events.get(i));
        return obj("eventos", newestFirst, "partido", match(m));
    }

    /** Goals, substitutions and cards in minute order. */
    private JsonObject highlights(Match m) {
        JsonArray events = new JsonArray();
        for (Event e : m.chronological()) {
            // Only event ids 6 to 11 are kept.
            if (!e.highlight()) continue;
            events.add(obj("evento_id", e.evento_id, "minuto", e.minuto, "equipo_evento", e.equipo, "jugador", nz(e.jugador),
                    "jugador_entra", nz(e.jugador_entra), "jugador_sale", nz(e.jugador_sale)));
        }
        return obj("eventos", events, "partido", match(m));
    }

    private List<News> sortedNews() {
        // Sorted on a copy, so data.noticias keeps the file's order.
        List<News> list = new ArrayList<>(data.noticias);
        // Latest day first, then hour descending by string comparison, which matches time order
        // for zero-padded times.
        list.sort(Comparator.comparingInt((News n) -> -n.dia).thenComparing(n -> n.hora, Comparator.reverseOrder()));
        return list;
    }

    private JsonArray newsPage(List<News> news, int page) {
        // Page 2 starts at index 4 and takes indexes 4 to 7, fewer on the last page.
        int from = (page - 1) * NEWS_PER_PAGE;
        if (page < 1 || from >= news.size()) throw new NotFound();
        JsonArray list = new JsonArray();
        for (News n : news.subList(from, Math.min(from + NEWS_PER_PAGE, news.size()))) {
            // The date joins today's date shifted by the news' day offset with its stored hour, as
            // in "YYYY-MM-DD" + "T" + hora.
            list.add(obj("id", n.id, "date", date(n.dia) + "T" + n.hora, "slug", n.slug, "link", n.link,
                    "title", n.title, "image", img(n.image)));
        }
        return list;
    }

    // ---- JSON of the models --------------------------------------------------------------------

    private JsonObject match(Match m) {
        Team home = data.teams.get(m.local), away = data.teams.get(m.visita);
        int[] g = StubData.score(m);
        // The stored clock is used when present; otherwise a finished match shows "90:00" and any
        // other "00:00".
        String time = m.tiempo != null ? m.tiempo : m.finished() ? "90:00" : "00:00";
        return obj("id", m.id, "fecha", date(m.dia), "hora", m.hora,
                "equipo_local_id", home.id, "equipo_local", home.nombre, "logo_equipo_local", img(home.logo), "goles_equipo_local", g[0],
                "equipo_visita_id", away.id, "equipo_visita", away.nombre, "logo_equipo_visita", img(away.logo), "goles_equipo_visita", g[1],
                "estado", m.estado, "tiempo", time);
    }

    private JsonObject competition(Competition c, boolean withMatches) {
        JsonArray matches = new JsonArray();
        // Only the campeonato route asks for matches; elsewhere partidos is an empty array.
        if (withMatches) for (Match m : StubData.matchesOf(c)) matches.add(match(m));
        return obj("id", c.id, "nombre", c.nombre, "mostrar_calendario", c.mostrar_calendario,
                "mostrar_posiciones", c.mostrar_posiciones, "mostrar_tabla_acumulada", c.mostrar_tabla_acumulada,
                "mostrar_goleadores", c.mostrar_goleadores, "mostrar_porteros", c.mostrar_porteros,
                "mostrar_plantilla", c.mostrar_plantilla, "liga_id", c.league.id, "liga", c.league.nombre, "partidos", matches);
    }

    private JsonObject team(Team t) {
        return obj("id", t.id, "nombre", t.nombre, "nombre_corto", t.nombre_corto, "siglas", t.siglas, "logo", img(t.logo));
    }

    private String img(String name) { return base + "/images/" + name; }

    /**
     * Offsets are counted from the date when the request is served, so -1 is yesterday, in ISO
     * form.
     */
    private static String date(int dayOffset) { return LocalDate.now().plusDays(dayOffset).toString(); }

    private static String nz(String s) { return s == null ? "" : s; }

    /**
     * Takes alternating keys and values: keys must be strings and the count even; values already
     * JSON are added as they are, and the rest go through Gson.
     */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }
}
