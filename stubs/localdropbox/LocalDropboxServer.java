// Stand-in for the Dropbox server, which these machines can't reach: an HttpRequestor for the
// Dropbox SDK that answers the v2 routes the app calls (files/list_folder, create_folder_v2,
// get_metadata and delete_v2 on the API host; files/upload and files/download on the content
// host) from a folder on this machine, with the JSON the Dropbox HTTP API documents. Uploads are
// stored as files, listings and downloads come from what is stored, and a file's rev follows its
// content. The folder is the system property "typenote.dropbox.folder" (default: local-dropbox
// under java.io.tmpdir). The app uses it when "typenote.dropbox.requestor" names this class.
package localdropbox;

import com.dropbox.core.http.HttpRequestor;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class LocalDropboxServer extends HttpRequestor {

    private static final JsonFactory JSON = new JsonFactory();
    private final File root;

    public LocalDropboxServer() {
        this(new File(System.getProperty("typenote.dropbox.folder",
                new File(System.getProperty("java.io.tmpdir"), "local-dropbox").getPath())));
    }

    public LocalDropboxServer(File root) {
        this.root = root;
        root.mkdirs();
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return error(400, "Route not served: " + url);
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            public OutputStream getBody() {
                return body;
            }
            public void close() {
            }
            public void abort() {
            }
            public Response finish() throws IOException {
                return answer(new URL(url).getPath(), headers, body.toByteArray());
            }
        };
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) {
        return startPost(url, headers);
    }

    private Response answer(String route, Iterable<Header> headers, byte[] body) throws IOException {
        String arg = null;
        for (Header header : headers) {
            if ("Dropbox-API-Arg".equalsIgnoreCase(header.getKey())) {
                arg = header.getValue();
            }
        }
        // The path comes from the Dropbox-API-Arg header or the JSON body. When neither holds one
        // it falls back to the root, where Dropbox itself rejects an argument without a path.
        String path = pathOf(arg != null ? arg : new String(body, "UTF-8"));
        File file = new File(root, path);
        switch (route) {
            case "/2/files/list_folder":
                if (!file.isDirectory()) {
                    return pathError("path", "not_found");
                }
                StringWriter out = new StringWriter();
                JsonGenerator g = JSON.createGenerator(out);
                g.writeStartObject();
                g.writeArrayFieldStart("entries");
                File[] children = file.listFiles();
                Arrays.sort(children);
                for (File child : children) {
                    writeMetadata(g, child, (path.endsWith("/") ? path : path + "/") + child.getName(), true);
                }
                g.writeEndArray();
                // The cursor is a fixed text and has_more is always false, so a listing never
                // pages. A list_folder/continue call with this cursor gets the 400 from the
                // default branch, whereas Dropbox returns has_more true for large folders and
                // serves continue.
                g.writeStringField("cursor", "local-" + children.length);
                g.writeBooleanField("has_more", false);
                g.writeEndObject();
                g.close();
                return json(out.toString());
            case "/2/files/create_folder_v2":
                // Any existing entry, including a file, is reported as a folder conflict, where
                // Dropbox tags a conflict with a file as "file".
                if (file.exists()) {
                    return error(409, "{\"error_summary\": \"path/conflict/folder/\", \"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"conflict\", \"conflict\": {\".tag\": \"folder\"}}}}");
                }
                file.mkdirs();
                return json(wrapped(file, path, false));
            case "/2/files/get_metadata":
                if (!file.exists()) {
                    return pathError("path", "not_found");
                }
                return json(metadata(file, path, true));
            case "/2/files/delete_v2":
                if (!file.exists()) {
                    return pathError("path_lookup", "not_found");
                }
                String deleted = wrapped(file, path, true);
                delete(file);
                return json(deleted);
            case "/2/files/upload":
                // Upload ignores the mode and autorename fields and always overwrites. In Dropbox
                // the default "add" mode does not overwrite an existing file.
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                return json(metadata(file, path, false));
            case "/2/files/download":
                if (!file.isFile()) {
                    return pathError("path", "not_found");
                }
                Map<String, List<String>> result = new HashMap<String, List<String>>();
                result.put("Dropbox-API-Result", Collections.singletonList(metadata(file, path, false)));
                result.put("Content-Type", Collections.singletonList("application/octet-stream"));
                return new Response(200, new ByteArrayInputStream(Files.readAllBytes(file.toPath())), result);
            default:
                return error(400, "Route not served: " + route);
        }
    }

    /** The "path" field of a JSON argument; "" and "/" both mean the root. */
    private static String pathOf(String json) throws IOException {
        if (json.isEmpty()) {
            return "";
        }
        JsonParser parser = JSON.createParser(json);
        parser.nextToken();
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String field = parser.getCurrentName();
            parser.nextToken();
            if ("path".equals(field)) {
                return parser.getText();
            }
            parser.skipChildren();
        }
        return "";
    }

    private String wrapped(File file, String path, boolean tagged) throws IOException {
        return "{\"metadata\": " + metadata(file, path, tagged) + "}";
    }

    private String metadata(File file, String path, boolean tagged) throws IOException {
        StringWriter out = new StringWriter();
        JsonGenerator g = JSON.createGenerator(out);
        writeMetadata(g, file, path, tagged);
        g.close();
        return out.toString();
    }

    private void writeMetadata(JsonGenerator g, File file, String path, boolean tagged) throws IOException {
        g.writeStartObject();
        if (tagged) {
            g.writeStringField(".tag", file.isDirectory() ? "folder" : "file");
        }
        g.writeStringField("name", file.getName());
        g.writeStringField("id", "id:" + hash(path.toLowerCase().getBytes("UTF-8")).substring(0, 16));
        g.writeStringField("path_lower", path.toLowerCase());
        g.writeStringField("path_display", path);
        if (file.isFile()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = format.format(new Date(file.lastModified()));
            g.writeStringField("client_modified", modified);
            g.writeStringField("server_modified", modified);
            g.writeStringField("rev", hash(Files.readAllBytes(file.toPath())).substring(0, 16));
            g.writeNumberField("size", file.length());
        }
        g.writeEndObject();
    }

    private static String hash(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static Response json(String body) throws IOException {
        Map<String, List<String>> all = new HashMap<String, List<String>>();
        all.put("Content-Type", Collections.singletonList("application/json"));
        return new Response(200, new ByteArrayInputStream(body.getBytes("UTF-8")), all);
    }

    private static Response pathError(String tag, String reason) throws IOException {
        return error(409, "{\"error_summary\": \"" + tag + "/" + reason + "/\", \"error\": {\".tag\": \"" + tag
                + "\", \"" + tag + "\": {\".tag\": \"" + reason + "\"}}}");
    }

    private static Response error(int status, String body) throws IOException {
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        headers.put("Content-Type", Collections.singletonList(status == 409 ? "application/json" : "text/plain"));
        return new Response(status, new ByteArrayInputStream(body.getBytes("UTF-8")), headers);
    }
}
