/*
 * Persists image-editing projects under the app's private files directory, with one directory per
 * id holding project.json and PNG copies of the source image. save and saveFromPath share the
 * latest map of the highest requestOrder per id, so an older request returns without writing once
 * a newer one has registered. Every JSON write goes through a temp file, an fsync and a rename.
 * load and list re-check that the stored source image sits directly inside the project's
 * directory. opened and closed keep an open count per id; the last close deletes unreferenced
 * PNGs, and delete refuses while a count remains.
 */
package com.yc.crop.editor;

import android.content.Context;
import android.graphics.Bitmap;

import com.yc.crop.utils.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class ProjectStore {
    /**
     * Snapshot of one project.json; the constructor throws if "state" is absent or
     * EditorState.from rejects it, so load and list only return projects with a parsed state.
     */
    public static final class Project {
        public final String id;
        public final String name;
        public final long updated;
        public final EditorState state;
        Project(String id, JSONObject root) throws Exception {
            this.id = id;
            name = root.optString("name", "未命名作品");
            updated = root.optLong("updated");
            state = EditorState.from(root.getJSONObject("state"));
        }
    }

    /**
     * Highest requestOrder registered per project id, compared against each request in save and
     * saveFromPath to drop superseded ones.
     */
    private static final Map<String, Long> latest = new ConcurrentHashMap<>();

    /**
     * mkdirs runs on every call, so the root exists before any listing or write.
     */
    private static File root(Context c) {
        File r = new File(c.getFilesDir(), "editor_projects");
        r.mkdirs();
        return r;
    }
    private static File dir(Context c, String id) throws IOException {
        // Only 1 to 64 letters, digits or hyphens pass, so an id cannot hold separators or "..",
        // and the result always stays a direct child of the root; a 36-character UUID string is
        // accepted.
        if (id == null || !id.matches("[a-zA-Z0-9-]{1,64}")) {
            throw new IOException("项目编号无效");
        }
        return new File(root(c), id);
    }
    private static JSONObject read(File json) throws Exception {
        // Missing files and files over 1 MiB (1,048,576 bytes) are rejected before the whole file
        // is read into memory.
        if (!json.isFile() || json.length() > 1_048_576L) {
            throw new IOException("项目文件已失效");
        }
        StringBuilder b = new StringBuilder();
        try (Reader r = new InputStreamReader(new FileInputStream(json), "UTF-8")) {
            char[] buf = new char[4096];
            int n;
            while ((n = r.read(buf)) != -1) {
                b.append(buf, 0, n);
            }
        }
        return new JSONObject(b.toString());
    }
    public static synchronized Project load(Context c, String id) throws Exception {
        File d = dir(c, id);
        Project p = new Project(id, read(new File(d, "project.json")));
        File s = new File(p.state.source);
        // The source must exist and its canonical parent must be exactly the project directory; an
        // image in a subfolder or elsewhere fails.
        if (!s.isFile() || !s.getCanonicalFile().getParentFile().equals(d.getCanonicalFile())) {
            throw new IOException("项目图片已失效");
        }
        return p;
    }
    public static synchronized ArrayList<Project> list(Context c) {
        ArrayList<Project> out = new ArrayList<>();
        File[] dirs = root(c).listFiles();
        if (dirs != null) {
            for (File d : dirs) {
                // Directories that fail to load (bad name, missing or oversized JSON, image
                // outside the directory) are skipped without notice.
                try {
                    out.add(load(c, d.getName()));
                } catch (Exception ignored) {
                }
            }
        }
        // Newest first: b is compared before a.
        Collections.sort(out, (a, b) -> Long.compare(b.updated, a.updated));
        return out;
    }

    public static void register(String id, EditorState state) {
        // Locking the map makes get, compare and put one step, so concurrent registers keep the
        // maximum; orders 5 then 3 leave 5.
        synchronized (latest) {
            Long old = latest.get(id);
            if (old == null || state.requestOrder > old) {
                latest.put(id, state.requestOrder);
            }
        }
    }

    public static synchronized void save(
            Context c, String id, Bitmap bitmap, EditorState state) throws Exception {
        // Registering first guarantees latest.get(id) below is non-null.
        register(id, state);
        // A newer save request for this project supersedes this one.
        if (state.requestOrder < latest.get(id)) {
            return;
        }
        File d = dir(c, id);
        d.mkdirs();
        // Fallback name from the current month, day, hour and minute, kept only when no readable
        // project.json supplies a name.
        String name = "创作 " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
        String input = "";
        // An unreadable project.json leaves the fallbacks: the timestamped name and an empty
        // input.
        try {
            JSONObject oldRoot = read(new File(d, "project.json"));
            name = oldRoot.optString("name", name);
            input = oldRoot.optString("input");
        } catch (Exception ignored) {
        }
        File source = new File(state.source);
        // True when state.source already names a file inside this project's directory, which is
        // then reused without copying.
        boolean internal = source.isFile()
                && source.getCanonicalFile().getParentFile().equals(d.getCanonicalFile());
        if (!internal) {
            source = null;
        }
        // The same external path as the last save reuses the stored internal copy instead of
        // re-encoding; if load fails, source stays null.
        if (source == null && input.equals(state.source)) {
            try {
                source = new File(load(c, id).state.source);
            } catch (Exception ignored) {
            }
        }
        if (source == null) {
            // A name-based UUID of the path maps the same external path to the same PNG, so an
            // existing copy is not written again.
            source = new File(d, UUID.nameUUIDFromBytes(state.source.getBytes("UTF-8")) + ".png");
            if (!source.isFile()) {
                // The image goes to a random temp name and is renamed into place, so the PNG never
                // appears half-written; after a successful rename, the finally block's delete
                // finds nothing.
                File tmp = new File(d, UUID.randomUUID() + ".image.tmp");
                try {
                    try (FileOutputStream o = new FileOutputStream(tmp)) {
                        if (bitmap == null
                                || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, o)) {
                            throw new IOException("项目图片保存失败");
                        }
                        o.getFD().sync();
                    }
                    if (!tmp.renameTo(source)) {
                        throw new IOException("项目图片提交失败");
                    }
                } finally {
                    tmp.delete();
                }
            }
        }
        // register is not guarded by the class lock, so a newer request can register while the PNG
        // is being written; this check drops the stale commit.
        if (state.requestOrder < latest.get(id)) {
            return;
        }
        // The stored state points at the internal copy, while "input" keeps the caller's path for
        // the comparisons in save and saveFromPath.
        commit(d, new JSONObject()
                .put("name", name)
                .put("updated", System.currentTimeMillis())
                .put("input", state.source)
                .put("state", new EditorState(
                        source.getAbsolutePath(), state.filter, state.layers).json()));
    }

    /**
     * Number of open editors per project id.
     */
    private static final Map<String, Integer> opened = new ConcurrentHashMap<>();

    public static void opened(String id) {
        synchronized (opened) {
            opened.put(id, opened.containsKey(id) ? opened.get(id) + 1 : 1);
        }
    }

    /**
     * The count is decremented; cleanup runs only when it drops from 1 or the id was never
     * counted.
     */
    public static synchronized void closed(Context c, String id) {
        synchronized (opened) {
            Integer n = opened.get(id);
            if (n != null && n > 1) {
                opened.put(id, n - 1);
                return;
            }
            opened.remove(id);
        }
        try {
            Project p = load(c, id);
            File d = dir(c, id);
            File[] files = d.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Deletes every PNG except the one the saved state references, compared by
                    // absolute path; if load fails, nothing is deleted.
                    if (f.getName().endsWith(".png")
                            && !f.getAbsolutePath().equals(p.state.source)) {
                        f.delete();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static synchronized void saveFromPath(
            Context c, String id, EditorState state) throws Exception {
        register(id, state);
        if (state.requestOrder < latest.get(id)) {
            return;
        }
        try {
            JSONObject root = read(new File(dir(c, id), "project.json"));
            // A path matching the stored input or internal source goes to save with no bitmap,
            // relying on the existing copy instead of decoding.
            if (state.source.equals(root.optString("input"))
                    || state.source.equals(load(c, id).state.source)) {
                save(c, id, null, state);
                return;
            }
        } catch (Exception ignored) {
        }
        // Otherwise the image is decoded within the editor budget and recycled after save, which
        // only compresses it.
        Bitmap bitmap = ImageLoader.load(
                c, state.source, ImageLoader.editorBudget());
        try {
            save(c, id, bitmap, state);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * project.json is replaced only by the rename, so a failed write leaves the previous file in
     * place.
     */
    private static void commit(File d, JSONObject root) throws Exception {
        File tmp = new File(d, "project.tmp");
        try (FileOutputStream o = new FileOutputStream(tmp)) {
            o.write(root.toString().getBytes("UTF-8"));
            o.getFD().sync();
        }
        if (!tmp.renameTo(new File(d, "project.json"))) {
            throw new IOException("项目提交失败，原项目已保留");
        }
    }
    public static synchronized void rename(Context c, String id, String name)
            throws Exception {
        File d = dir(c, id);
        JSONObject root = read(new File(d, "project.json"));
        // Blank names become the default; others are trimmed and cut to at most 40 characters, so
        // a 50-character name keeps its first 40.
        root.put("name", name.trim().isEmpty()
                ? "未命名作品" : name.trim().substring(0, Math.min(40, name.trim().length())));
        commit(d, root);
    }
    public static synchronized void delete(Context c, String id) throws Exception {
        // Any id still present in opened blocks deletion.
        if (opened.containsKey(id)) {
            throw new IOException("该项目仍在编辑中，请先关闭编辑页再删除");
        }
        File d = dir(c, id);
        File[] files = d.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        // Only direct children are removed first; the directory delete fails if any file remains.
        d.delete();
    }
    private ProjectStore() {
    }
}
