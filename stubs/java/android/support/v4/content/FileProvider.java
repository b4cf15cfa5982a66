// Stand-in for the support library's FileProvider: content:// URIs for files under the <external-path> roots
// named in the provider's meta-data "android.support.FILE_PROVIDER_PATHS", and just enough to serve such a
// file to a reader (an installer): openFile, query (name, size), getType.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
    private static final String META_DATA_PATHS = "android.support.FILE_PROVIDER_PATHS";

    private Map<String, File> roots;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Unlike FileProvider, which throws SecurityException for an exported provider or one
        // without grantUriPermissions, this stub accepts any provider entry.
        super.attachInfo(context, info);
        try {
            roots = readRoots(context, info.authority);
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to read " + META_DATA_PATHS, e);
        }
    }

    /** content://authority/<root name>/<path below that root>; the file must lie under a named root. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        Map<String, File> roots;
        try {
            path = file.getCanonicalPath();
            roots = readRoots(context, authority);
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to resolve " + file + " for " + authority, e);
        }
        String name = null;
        String rootPath = null;
        for (Map.Entry<String, File> root : roots.entrySet()) {
            String r = root.getValue().getPath();
            if ((path.equals(r) || path.startsWith(r.endsWith("/") ? r : r + "/"))
                    && (rootPath == null || r.length() > rootPath.length())) {
                name = root.getKey();
                rootPath = r;
            }
        }
        if (name == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String rest = path.substring(rootPath.length());
        if (rest.startsWith("/")) {
            rest = rest.substring(1);
        }
        return new Uri.Builder().scheme("content").encodedAuthority(authority)
                .encodedPath(Uri.encode(name) + '/' + Uri.encode(rest, "/")).build();
    }

    /** Root name -> canonical directory, from the <external-path name= path=> entries of the paths XML. */
    private static Map<String, File> readRoots(Context context, String authority) throws Exception {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        XmlResourceParser in = info.loadXmlMetaData(pm, META_DATA_PATHS);
        if (in == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_PATHS + " meta-data");
        }
        Map<String, File> roots = new LinkedHashMap<String, File>();
        try {
            int type;
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "external-path".equals(in.getName())) {
                    String name = in.getAttributeValue(null, "name");
                    String path = in.getAttributeValue(null, "path");
                    File dir = Environment.getExternalStorageDirectory();
                    if (path != null && path.length() > 0) {
                        dir = new File(dir, path);
                    }
                    roots.put(name, dir.getCanonicalFile());
                }
            }
        } finally {
            in.close();
        }
        return roots;
    }

    private File getFileForUri(Uri uri) throws FileNotFoundException {
        String path = uri.getPath();
        int split = path.indexOf('/', 1);
        File root = roots.get(Uri.decode(split < 0 ? path.substring(1) : path.substring(1, split)));
        // An unknown root gives FileNotFoundException here, so query returns null; FileProvider
        // throws IllegalArgumentException instead.
        if (root == null) {
            throw new FileNotFoundException("Unable to find configured root for " + uri);
        }
        File file = split < 0 ? root : new File(root, Uri.decode(path.substring(split + 1)));
        try {
            file = file.getCanonicalFile();
        } catch (IOException e) {
            throw new FileNotFoundException("Failed to resolve canonical path for " + file);
        }
        if (!file.equals(root) && !file.getPath().startsWith(root.getPath() + "/")) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFileForUri(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        // Both columns are always returned, whatever the projection; FileProvider returns only the
        // requested ones.
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, 1);
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        if ("apk".equals(ext)) {
            return "application/vnd.android.package-archive";
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null ? mime : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // FileProvider deletes the file and returns 1 or 0; this stub throws instead.
        throw new UnsupportedOperationException("No external deletes");
    }
}
