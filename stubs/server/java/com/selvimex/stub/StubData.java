/*
 * Stands in for the database behind the app's REST API (api/v2) and its WordPress news site, for
 * tests and local runs: the model read from stub-data.json, plus the figures computed from it
 * (scores from goal events, standings from finished matches). Dates are stored as day offsets
 * from today.
 */
package com.selvimex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Field names follow the JSON keys of stub-data.json, so Gson fills them directly. */
final class StubData {
    /**
     * Name tie-breaks use Spanish collation, so accented names sort by language rules rather than
     * by character code.
     */
    static final Collator NAMES = Collator.getInstance(new Locale("es"));

    static final class League { int id; String nombre; List<Competition> campeonatos; }

    static final class Competition {
        int id; String nombre; List<Integer> equipos; List<MatchDay> jornadas;
        boolean mostrar_calendario, mostrar_posiciones, mostrar_tabla_acumulada, mostrar_goleadores, mostrar_porteros, mostrar_plantilla;
        /**
         * transient makes Gson skip the field; load sets it to the league whose list holds the
         * competition.
         */
        transient League league;
    }

    static final class MatchDay { int id; String nombre; List<Match> partidos; }

    static final class Match {
        int id, dia, local, visita; String hora, estado, tiempo; List<Event> eventos;
        /**
         * The state "3" means finished and "2" in play, and started covers both.
         */
        boolean finished() { return "3".equals(estado); }
        boolean started() { return "2".equals(estado) || finished(); }
        boolean involves(int team) { return local == team || visita == team; }
        /** Events in minute order (the sort is stable, so same-minute events keep the file's order). */
        List<Event> chronological() {
            List<Event> list = new ArrayList<>(eventos);
            // Sorts a copy, so eventos keeps the file's order for the other readers.
            list.sort(Comparator.comparingInt(e -> e.minuto));
            return list;
        }
    }

    static final class Event {
        int minuto, evento_id; String equipo, jugador, jugador_sale, jugador_entra, comentario;
        /**
         * Ids 6 to 8 are goals; highlights add 9, 10 and 11, which ApiServer reads as
         * substitution, yellow card and red card.
         */
        boolean goal() { return evento_id >= 6 && evento_id <= 8; }
        boolean highlight() { return evento_id >= 6 && evento_id <= 11; }
    }

    static final class Team {
        int id; String nombre, nombre_corto, siglas, logo, dt; List<Player> plantilla;
        Player goalkeeper() { return plantilla.stream().filter(p -> p.portero).findFirst().orElse(plantilla.get(0)); }
    }

    static final class Player { String nombre; int edad; boolean portero; }

    static final class News { int id, dia; String hora, slug, link, title, image; }

    /** One line of a standings table. */
    static final class Row {
        final Team team; int played, won, tied, lost, goalsFor, goalsAgainst;
        Row(Team team) { this.team = team; }
        /**
         * 3 per win and 1 per draw: 4 wins and 2 draws give 14.
         */
        int points() { return 3 * won + tied; }
    }

    int version_android;
    Map<String, JsonObject> anuncios;
    JsonArray campeonatos_externos;
    List<League> ligas;
    List<Team> equipos;
    List<News> noticias;
    /**
     * Not in the JSON; load builds both indexes by id.
     */
    transient Map<Integer, Team> teams;
    transient Map<Integer, Match> matches;

    static StubData load() {
        try (InputStream in = StubData.class.getResourceAsStream("/stub-data.json")) {
            if (in == null) throw new IllegalStateException("stub-data.json is not on the class path");
            StubData d = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), StubData.class);
            d.teams = new HashMap<>();
            d.matches = new HashMap<>();
            // When two teams share an id, the later one replaces the earlier.
            for (Team t : d.equipos) d.teams.put(t.id, t);
            for (League l : d.ligas) {
                for (Competition c : l.campeonatos) {
                    c.league = l;
                    for (MatchDay day : c.jornadas) {
                        for (Match m : day.partidos) {
                            // Each match's two teams must belong to its competition, or loading
                            // fails; table relies on this to find a row for every finished match.
                            if (!c.equipos.contains(m.local) || !c.equipos.contains(m.visita))
                                throw new IllegalStateException("match " + m.id + " has a team outside competition " + c.id);
                            // When two matches share an id, the later one wins the lookup, while
                            // both stay in their match days.
                            d.matches.put(m.id, m);
                        }
                    }
                }
            }
            return d;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    List<Competition> competitions() {
        List<Competition> list = new ArrayList<>();
        // A new list on each call, in league order, then in the file's order within each league.
        for (League l : ligas) list.addAll(l.campeonatos);
        return list;
    }

    /** The competition's matches ordered by date, then hour, then id. */
    static List<Match> matchesOf(Competition c) {
        List<Match> list = new ArrayList<>();
        for (MatchDay day : c.jornadas) list.addAll(day.partidos);
        list.sort(BY_DATE);
        return list;
    }

    static final Comparator<Match> BY_DATE =
            Comparator.<Match>comparingInt(m -> m.dia).thenComparing(m -> m.hora).thenComparingInt(m -> m.id);

    /** {home goals, away goals}, counted from the goal events. */
    static int[] score(Match m) {
        int[] g = new int[2];
        // Any side other than "local", null included, counts for the away team.
        for (Event e : m.eventos) if (e.goal()) g["local".equals(e.equipo) ? 0 : 1]++;
        return g;
    }

    /**
     * Any side other than "local" maps to the away team.
     */
    Team team(Match m, String side) { return teams.get("local".equals(side) ? m.local : m.visita); }

    /** Standings over the finished matches of the given competitions: 3/1/0 points, then goal difference, goals for, name. */
    List<Row> table(List<Competition> comps) {
        Map<Integer, Row> rows = new LinkedHashMap<>();
        // The LinkedHashMap gives a team listed in several competitions a single row, and teams
        // with no finished match still appear with zeros.
        for (Competition c : comps) for (int id : c.equipos) rows.computeIfAbsent(id, k -> new Row(teams.get(k)));
        for (Competition c : comps) {
            for (Match m : matchesOf(c)) {
                if (!m.finished()) continue;
                int[] g = score(m);
                add(rows.get(m.local), g[0], g[1]);
                add(rows.get(m.visita), g[1], g[0]);
            }
        }
        List<Row> list = new ArrayList<>(rows.values());
        // Points first, then goal difference, then goals scored, each highest first, then name: 10
        // points with +3 rank above 10 points with +1.
        list.sort(Comparator.comparingInt((Row r) -> -r.points())
                .thenComparingInt(r -> -(r.goalsFor - r.goalsAgainst))
                .thenComparingInt(r -> -r.goalsFor)
                .thenComparing((Row r) -> r.team.nombre, NAMES));
        return list;
    }

    private static void add(Row r, int scored, int conceded) {
        r.played++;
        r.goalsFor += scored;
        r.goalsAgainst += conceded;
        // The row's win, draw or loss comes from comparing its own goals with those conceded.
        if (scored > conceded) r.won++; else if (scored == conceded) r.tied++; else r.lost++;
    }
}
