/*
 * Stand-in for the hall_client backend (the fixed 203.0.113.x:8004 addresses in the code, which cannot be
 * reached here): a small HTTP server on a loopback port answering the app's API from the data files in
 * stubs/data, with real filtering by region, category and keyword, distance from a point and paging.
 * The app is pointed at it with the system property hallclient.server (see Common).
 */
package com.torrevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {
	private static final int PAGE = 20;

	private final HttpServer server;
	private final File dataDir;
	private final JSONArray merchants;
	private final JSONArray halls;
	private final JSONObject industries;
	private final JSONObject hallIndustries;
	private final JSONObject regions;

	public BackendServer(File dataDir) throws IOException, JSONException {
		this.dataDir = dataDir;
		merchants = new JSONArray(read("merchants.json"));
		halls = new JSONArray(read("halls.json"));
		industries = new JSONObject(read("industry.json"));
		hallIndustries = new JSONObject(read("hall_industry.json"));
		regions = new JSONObject(read("region.json"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The server's address, for the system property hallclient.server. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/icons/")) {
				send(exchange, 200, "image/png", Files.readAllBytes(new File(dataDir, "icon.png").toPath()));
				return;
			}
			Object answer = answer(path, exchange.getRequestURI().getRawQuery());
			if (answer == null) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException | RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The JSON answer to an API path, or null where there is none. */
	private Object answer(String path, String rawQuery) throws JSONException {
		if (path.equals("/api/industry/def")) {
			return industries;
		} else if (path.equals("/api/industry/def/122")) {
			return hallIndustries;
		} else if (path.equals("/api/region/def")) {
			return regions;
		}
		String[] parts = path.split("/");
		if (parts.length < 4 || !parts[1].equals("api") || !(parts[2].equals("bu") || parts[2].equals("bh"))) {
			return null;
		}
		boolean hall = parts[2].equals("bh");
		JSONArray all = hall ? halls : merchants;
		JSONObject categories = (hall ? hallIndustries : industries).getJSONObject("dict");
		if (parts.length == 4 && parts[3].equals("get")) {
			return list(all, categories, query(rawQuery));
		} else if (parts.length == 5 && parts[3].equals("location")) {
			return near(all, categories, parts[4].split(","));
		}
		JSONObject bu = parts.length == 4 ? find(all, parts[3]) : null;
		return bu == null ? null : withIcon(bu);
	}

	/** /api/bu/get, /api/bh/get: region, industry and keyword filters, 20 from offset. */
	private JSONArray list(JSONArray all, JSONObject categories, Map<String, String> query) throws JSONException {
		String region = query.get("region");
		String industry = query.get("industry");
		String keyword = query.get("keyword");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject bu = all.getJSONObject(i);
			if ((region == null || isUnder(bu.getString("Region"), region, regions.getJSONObject("dict")))
					&& (industry == null || isUnder(bu.getString("Industry"), industry, categories))
					&& (keyword == null || bu.getString("BuName").contains(keyword) || bu.getString("Address").contains(keyword))) {
				found.add(bu);
			}
		}
		return page(found, Integer.parseInt(query.getOrDefault("offset", "0")));
	}

	/** /api/bu/location/{lat},{lon},{metres},{offset},{industry}: within the distance (a business without coordinates never is), nearest first. */
	private JSONArray near(JSONArray all, JSONObject categories, String[] args) throws JSONException {
		final double lat = Double.parseDouble(args[0]);
		final double lon = Double.parseDouble(args[1]);
		double metres = Double.parseDouble(args[2]);
		String industry = args[4];
		List<JSONObject> found = new ArrayList<JSONObject>();
		final Map<JSONObject, Double> distances = new HashMap<JSONObject, Double>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject bu = all.getJSONObject(i);
			double distance = distance(lat, lon, bu.optDouble("Location_Lat"), bu.optDouble("Location_Lon"));
			if (distance <= metres && ("0".equals(industry) || isUnder(bu.getString("Industry"), industry, categories))) {
				found.add(bu);
				distances.put(bu, distance);
			}
		}
		found.sort(Comparator.comparing(distances::get));
		return page(found, Integer.parseInt(args[3]));
	}

	/** Whether id is the wanted one or lies under it in the dictionary. */
	private static boolean isUnder(String id, String wanted, JSONObject dict) {
		while (id != null) {
			if (id.equals(wanted)) {
				return true;
			}
			JSONObject entry = dict.optJSONObject(id);
			id = entry == null || entry.isNull("upId") ? null : entry.optString("upId");
		}
		return false;
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private JSONArray page(List<JSONObject> found, int offset) throws JSONException {
		JSONArray page = new JSONArray();
		for (int i = offset; i < Math.min(found.size(), offset + PAGE); i++) {
			page.put(withIcon(found.get(i)));
		}
		return page;
	}

	private static JSONObject find(JSONArray all, String buCode) {
		for (int i = 0; i < all.length(); i++) {
			if (buCode.equals(all.optJSONObject(i).optString("BuCode"))) {
				return all.optJSONObject(i);
			}
		}
		return null;
	}

	/** A copy whose IconPhotoURL points at this server. */
	private JSONObject withIcon(JSONObject bu) throws JSONException {
		JSONObject copy = new JSONObject(bu.toString());
		String icon = copy.getString("IconPhotoURL");
		copy.put("IconPhotoURL", icon.isEmpty() ? "" : getUrl() + icon);
		return copy;
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
