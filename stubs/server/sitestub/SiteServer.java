package sitestub;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the scores site (www.scoresway.com) and the news feed (mlb.mlb.com), which these
 * machines cannot reach. It listens on 127.0.0.1 as an HTTP proxy and points the JVM's
 * http.proxyHost and http.proxyPort at itself, so the app's own URLs reach it. Every page is worked
 * out per request from the plain data files in stubs/server/data.
 */
public class SiteServer implements Closeable {
    private static final Path DATA = Paths.get("stubs", "server", "data");
    private static final int PAGE_SIZE = 5;

    private final ServerSocket serverSocket;

    private SiteServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "site-server");
        thread.setDaemon(true);
        thread.start();
        // The JDK applies http.proxyHost only to plain http URLs, so https requests bypass this
        // stub.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(serverSocket.getLocalPort()));
    }

    public static SiteServer start() throws IOException {
        return new SiteServer();
    }

    public boolean isClosed() {
        return serverSocket.isClosed();
    }

    /** Takes the site down: the app's requests then fail as they do with no network. */
    @Override
    public void close() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                answer(socket);
            } catch (IOException ignored) {
                // closed, or the client went away
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String requestLine = readLine(in);
        String host = "";
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            if (header.toLowerCase(Locale.ROOT).startsWith("host:")) {
                host = header.substring(5).trim();
            }
        }
        // The app sends its query unencoded, spaces included, so the target runs from the first
        // space to the last " HTTP/".
        String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(" HTTP/"));
        if (target.startsWith("http://")) {
            int slash = target.indexOf('/', 7);
            host = target.substring(7, slash < 0 ? target.length() : slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        String[] page = page(host.replaceFirst(":\\d+$", ""), target);
        byte[] body = (page == null ? "Not Found" : page[1]).getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + (page == null ? "404 Not Found" : "200 OK") + "\r\n"
                + "Content-Type: " + (page == null ? "text/plain" : page[0]) + "; charset=utf-8\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }

    /** The content type and body of a page, or null where the site has none. */
    private String[] page(String host, String target) throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? "" : target.substring(q + 1);
        if (host.equals("mlb.mlb.com")) {
            return path.equals("/partnerxml/gen/news/rss/mlb.xml") ? new String[]{"application/rss+xml", news()} : null;
        }
        if (!host.equals("www.scoresway.com")) {
            return null;
        }
        if (path.equals("/a/block_competition_matches")) {
            Matcher round = Pattern.compile("\"round_id\":(\\d+)").matcher(query);
            Matcher p = Pattern.compile("params=\\{\"p\":(-?\\d+)\\}").matcher(query);
            if (round.find() && p.find()) {
                return new String[]{"application/json", matches(Integer.parseInt(round.group(1)), Integer.parseInt(p.group(1)))};
            }
        } else if (path.equals("/b/block.competition_players") && query.contains("player_stat_type=batting_at_bats")) {
            return new String[]{"text/html", players()};
        } else if (path.equals("/")) {
            Map<String, String> params = new HashMap<>();
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
            if ("match".equals(params.get("page"))) {
                String boxScore = boxScore(params.get("id"));
                return boxScore == null ? null : new String[]{"text/html", boxScore};
            }
            if ("round".equals(params.get("page")) && "981".equals(params.get("id")) && "tables".equals(params.get("view"))) {
                return new String[]{"text/html", standings()};
            }
        }
        return null;
    }

    private static List<String[]> rows(String file, String separator) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.trim().split(separator));
            }
        }
        return rows;
    }

    private static Map<String, String> teamNames() throws IOException {
        Map<String, String> names = new HashMap<>();
        for (String[] team : rows("teams.txt", "\\s*\\|\\s*")) {
            names.put(team[0], team[1]);
        }
        return names;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String teamLink(String id, Map<String, String> names) {
        return "<a href=\"/?sport=baseball&amp;page=team&amp;id=" + id + "\">" + escape(names.get(id)) + "</a>";
    }

    private static int total(String innings) {
        int runs = 0;
        for (String inning : innings.split(",")) {
            runs += Integer.parseInt(inning);
        }
        return runs;
    }

    /** One page of a round's games in date order: page 0 the newest, -1 the page before it. */
    private static String matches(int round, int page) throws IOException {
        List<String[]> games = new ArrayList<>();
        for (String[] game : rows("games.txt", "\\s+")) {
            if (Integer.parseInt(game[0]) == round) {
                games.add(game);
            }
        }
        games.sort(Comparator.comparing((String[] game) -> Instant.parse(game[2])));
        int end = Math.min(games.size(), games.size() + page * PAGE_SIZE);
        int from = Math.max(0, end - PAGE_SIZE);
        Map<String, String> names = teamNames();
        StringBuilder table = new StringBuilder("<table class=\"matches\">");
        for (int i = from; i < end; i++) {
            String[] game = games.get(i);
            String score = game[5].equals("upcoming") ? "-" : total(game[6]) + " - " + total(game[7]);
            table.append("<tr class=\"match").append(game[5].equals("live") ? " highlight" : "")
                    .append("\" data-timestamp=\"").append(Instant.parse(game[2]).getEpochSecond()).append("\">")
                    .append("<td class=\"team team-a\">").append(teamLink(game[3], names)).append("</td>")
                    .append("<td class=\"score-time\"><a href=\"/?sport=baseball&amp;page=match&amp;id=")
                    .append(game[1]).append("\">").append(score).append("</a></td>")
                    .append("<td class=\"team team-b\">").append(teamLink(game[4], names)).append("</td></tr>");
        }
        table.append("</table>");
        return "{\"commands\":[{\"parameters\":{\"content\":\"" + table.toString().replace("\\", "\\\\").replace("\"", "\\\"")
                + "\"}},{\"parameters\":{\"attributes\":{\"has_previous_page\":" + (from > 0) + "}}}]}";
    }

    /** The match page with its box score: a header row, then the away team's and home team's runs. */
    private static String boxScore(String id) throws IOException {
        Map<String, String> names = teamNames();
        for (String[] game : rows("games.txt", "\\s+")) {
            if (!game[1].equals(id)) {
                continue;
            }
            String[] away = game[7].equals("-") ? new String[0] : game[7].split(",");
            String[] home = game[6].equals("-") ? new String[0] : game[6].split(",");
            StringBuilder table = new StringBuilder("<table class=\"box_score-board-table\"><tr><td></td>");
            for (int inning = 1; inning <= Math.max(away.length, home.length); inning++) {
                table.append("<td>").append(inning).append("</td>");
            }
            table.append("<td>R</td></tr>");
            String[][] teams = {{game[4], game[7]}, {game[3], game[6]}};
            for (String[] team : teams) {
                table.append("<tr><td>").append(escape(names.get(team[0]))).append("</td>");
                String[] innings = team[1].equals("-") ? new String[0] : team[1].split(",");
                for (String runs : innings) {
                    table.append("<td>").append(runs).append("</td>");
                }
                table.append("<td>").append(innings.length == 0 ? 0 : total(team[1])).append("</td></tr>");
            }
            return "<html><body><h1>" + escape(names.get(game[4])) + " @ " + escape(names.get(game[3])) + "</h1>"
                    + table + "</table></body></html>";
        }
        return null;
    }

    /** Six division tables, each ranked by winning percentage, with games behind the leader. */
    private static String standings() throws IOException {
        Map<String, String> names = teamNames();
        List<List<int[]>> divisions = new ArrayList<>();
        for (String[] line : rows("standings.txt", "\\s+")) {
            if (!Character.isDigit(line[0].charAt(0))) {
                divisions.add(new ArrayList<>());
            } else {
                divisions.get(divisions.size() - 1).add(new int[]{
                        Integer.parseInt(line[0]), Integer.parseInt(line[1]), Integer.parseInt(line[2])});
            }
        }
        StringBuilder page = new StringBuilder("<html><body><div class=\"block_competition_tables\">");
        for (List<int[]> division : divisions) {
            page.append(divisionTable(division, names));
        }
        return page.append("</div></body></html>").toString();
    }

    private static String divisionTable(List<int[]> teams, Map<String, String> names) {
        teams.sort((a, b) -> Double.compare((double) b[1] / (b[1] + b[2]), (double) a[1] / (a[1] + a[2])));
        int[] leader = teams.get(0);
        StringBuilder table = new StringBuilder("<table class=\"leaguetable\"><tr><th>#</th><th>Team</th>"
                + "<th>MP</th><th>W</th><th>L</th><th>GB</th><th>PCT</th></tr>");
        for (int rank = 1; rank <= teams.size(); rank++) {
            int[] team = teams.get(rank - 1);
            int behind = (leader[1] - team[1]) + (team[2] - leader[2]);
            String gb = behind == 0 ? "-" : (behind / 2) + (behind % 2 == 0 ? "" : ".5");
            String pct = String.format(Locale.ROOT, "%.3f", (double) team[1] / (team[1] + team[2])).replaceFirst("^0", "");
            table.append("<tr><td class=\"rank\">").append(rank).append("</td>")
                    .append("<td class=\"team\">").append(teamLink(String.valueOf(team[0]), names)).append("</td>")
                    .append("<td class=\"mp\">").append(team[1] + team[2]).append("</td>")
                    .append("<td class=\"won\">").append(team[1]).append("</td>")
                    .append("<td class=\"lost\">").append(team[2]).append("</td>")
                    .append("<td class=\"matches_behind\">").append(gb).append("</td>")
                    .append("<td class=\"pct\">").append(pct).append("</td></tr>");
        }
        return table.append("</table>").toString();
    }

    /** The batting block: players by at bats, highest first. */
    private static String players() throws IOException {
        List<String[]> players = rows("players.txt", "\\s*\\|\\s*");
        players.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
        StringBuilder table = new StringBuilder("<table><tr><th>Player</th><th>Team</th><th>At bats</th></tr>");
        for (String[] player : players) {
            table.append("<tr><td class=\"player\">").append(escape(player[0])).append("</td>")
                    .append("<td class=\"team\">").append(escape(player[1])).append("</td>")
                    .append("<td class=\"value\">").append(player[2]).append("</td></tr>");
        }
        return table.append("</table>").toString();
    }

    private static String news() throws IOException {
        StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
                + "<title>MLB News</title><link>http://mlb.mlb.com/</link>");
        for (String[] item : rows("news.txt", "\\s*\\|\\s*")) {
            feed.append("<item><title>").append(escape(item[0])).append("</title>")
                    .append("<description>").append(escape(item[1])).append("</description>")
                    .append("<link>").append(escape(item[2])).append("</link></item>");
        }
        return feed.append("</channel></rss>").toString();
    }
}
