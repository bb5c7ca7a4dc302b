/*
 * Stand-in for the cloud service (test code, not part of the app): the state it keeps.
 * Users and their sessions, hubs, projects, folders and files with their bytes, uploads, file
 * comments, activities and wiki pages, public links, external storage sites, error reports, crash
 * reports and the remote configuration files. CloudServer reads and changes it under the store's
 * lock; tests may also seed it directly (wiki pages, a link password, a suspended hub) where the
 * app has no call that creates such data.
 */
package com.evrinex.stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class CloudStore {

    // ---- settings ---------------------------------------------------------------------------

    /** Lifetime of a user token, in seconds (sent as expires_in). */
    public long userTokenSeconds = 3600;
    /** Lifetime of the refresh credential, in seconds (sent as refresh_token_expires_in). */
    public long refreshTokenSeconds = 14 * 24 * 3600;
    /** Entries per page of every paginated list. */
    public int pageSize = 50;
    /** Time a requested translation takes before its sheets are ready. */
    public long translationMillis = 2000;
    /** Lifetime of a signed download URL, in seconds. */
    public long downloadUrlSeconds = 3600;

    // ---- records ----------------------------------------------------------------------------

    public static final class User {
        public String id, email, firstName, lastName, avatar, analyticsId;
        /** RSA-encrypted password as last sent (opaque to the stand-in). */
        public String encryptedPassword;
        /**
         * The password was changed elsewhere (seeded by tests): the stand-in can't read the app's
         * RSA-encrypted passwords, so after this every sign-in of the user counts as wrong.
         */
        public boolean passwordChanged;
        public long createdMs;
    }

    public static final class Session {
        public String userToken, userId;
        public long expiresAt, refreshExpiresAt;
        public boolean revoked;
    }

    public static final class Hub {
        public String id, name, ownerId, driveFolderId;
        public int type, entitlementType, entitlementStatus;
        public boolean isDefault, isLdap;
        public final Set<String> members = new LinkedHashSet<>();
        public final Map<String, Boolean> showDrive = new LinkedHashMap<>();
    }

    public static final class Project {
        public String id, hubId, name, description, rootFolderId, ownerId;
        public int communityType;
        public long createdMs, modifiedMs;
        /** userId → member_type (0 admin, 1 member, 2 guest). */
        public final Map<String, Integer> members = new LinkedHashMap<>();
        public final Set<String> pendingApproval = new LinkedHashSet<>();
    }

    /** A folder or a file. */
    public static final class Item {
        public String id, name, parentId, hubId, projectId, ownerId, modifiedBy, externalSiteId;
        public boolean folder, root;
        public int entitySource;
        public long createdMs, modifiedMs;
        // files only
        public String blobKey, mimeType, versionId, derivativeToken;
        public long size;
        public int version, views;
        /** TranslationStatus code: 6 none requested, 0 in progress, 1 finished, 3 not supported. */
        public int translationStatus = 3;
        public long translationReadyAt;
    }

    public static final class Upload {
        public String token, folderId, userId, fileName, externalSiteId;
        public byte[] bytes;
        public boolean completed;
    }

    public static final class Comment {
        public String id, fileId, parentId, ownerId, message, sheetGuid, versionId, markupBlob;
        public long createdMs;
        public int status, index;
        public Object camera, objectInfo, pointInfo, cutplanes;
        public final List<String> attachmentBlobs = new ArrayList<>();
        public boolean deleted;
    }

    public static final class ActivityComment {
        public String id, ownerId, content;
        public long dateMs;
    }

    public static final class Activity {
        /** Type codes: 0 file, 1 message, 2 link, 3 event, 4 update, 5 wiki, 6 several files. */
        public String id, type, hubId, projectId, ownerId, subject, description, body, url, note, location;
        public long createdMs, startTimeMs;
        public final List<String> fileIds = new ArrayList<>();
        public final List<ActivityComment> comments = new ArrayList<>();
    }

    public static final class Wiki {
        public String id, projectId, ownerId, title, content;
        public long modifiedMs;
    }

    public static final class PublicLink {
        public String id, fileId, password;
        public boolean enabled, downloadable;
        /** 0 = never expires. */
        public long expiresAt;
    }

    public static final class ExternalSite {
        public String id, userId, siteName, siteBaseUrl, backendBaseUrl, email, password, token, rootFolderId;
    }

    public static final class Blob {
        public String key, mimeType;
        public byte[] bytes;
    }

    // ---- state ------------------------------------------------------------------------------

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    /** User tokens replaced by a refresh: token → its session. */
    public final Map<String, Session> retiredTokens = new LinkedHashMap<>();
    public final Map<String, Hub> hubs = new LinkedHashMap<>();
    public final Map<String, Project> projects = new LinkedHashMap<>();
    public final Map<String, Item> items = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final Map<String, Activity> activities = new LinkedHashMap<>();
    public final Map<String, Wiki> wikis = new LinkedHashMap<>();
    public final Map<String, PublicLink> publicLinks = new LinkedHashMap<>();
    public final Map<String, ExternalSite> externalSites = new LinkedHashMap<>();
    public final Map<String, Blob> blobs = new LinkedHashMap<>();
    /** Signed download signatures: signature → blob key and expiry. */
    public final Map<String, Object[]> signatures = new LinkedHashMap<>();
    /** Single sign-on requests: request token → e-mail once signed in there (null before). */
    public final Map<String, String> ssoRequests = new LinkedHashMap<>();
    public final List<Map<String, Object>> errorReports = new ArrayList<>();
    /** Crash reports the app's crash reporter sent: app id, stack trace (raw), description, ... */
    public final List<Map<String, Object>> crashReports = new ArrayList<>();
    /** The remote configuration files: the environment file and one per app version. */
    public final Map<String, Object> envConfig = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> versionConfigs = new LinkedHashMap<>();

    private final AtomicLong sequence = new AtomicLong(1000);

    public String newId(String prefix) {
        return prefix + sequence.incrementAndGet();
    }

    public static String secret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public long now() {
        return System.currentTimeMillis();
    }

    // ---- users and sessions -----------------------------------------------------------------

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User createUser(String email, String firstName, String lastName) {
        User u = new User();
        u.id = newId("user");
        u.email = email;
        String local = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        String[] parts = local.split("[._-]", 2);
        u.firstName = firstName != null ? firstName : capitalize(parts[0]);
        u.lastName = lastName != null ? lastName : (parts.length > 1 ? capitalize(parts[1]) : "");
        u.createdMs = now();
        users.put(u.id, u);
        return u;
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public synchronized Session openSession(User user) {
        Session s = new Session();
        s.userId = user.id;
        s.userToken = secret();
        s.expiresAt = now() + userTokenSeconds * 1000;
        s.refreshExpiresAt = now() + refreshTokenSeconds * 1000;
        sessions.put(s.userToken, s);
        return s;
    }

    /** Gives the session a new user token; the old one now only answers "expired". */
    public synchronized Session renewSession(Session old) {
        sessions.remove(old.userToken);
        retiredTokens.put(old.userToken, old);
        old.userToken = secret();
        old.expiresAt = now() + userTokenSeconds * 1000;
        sessions.put(old.userToken, old);
        return old;
    }

    /** Makes every current user token expired (the refresh credential stays valid). */
    public synchronized void expireUserTokens() {
        for (Session s : sessions.values()) {
            s.expiresAt = now() - 1;
        }
    }

    /** Makes every refresh credential expired too, so only a new login helps. */
    public synchronized void expireRefreshTokens() {
        for (Session s : sessions.values()) {
            s.expiresAt = now() - 1;
            s.refreshExpiresAt = now() - 1;
        }
    }

    // ---- hubs, projects, storage -------------------------------------------------------------

    public synchronized Hub createHub(User owner, String name) {
        Hub h = new Hub();
        h.id = newId("hub");
        h.name = name;
        h.ownerId = owner.id;
        h.type = 0;
        h.entitlementType = 2;
        h.isDefault = true;
        for (Hub other : hubs.values()) {
            if (other.members.contains(owner.id) && other.isDefault) {
                h.isDefault = false;
            }
        }
        h.members.add(owner.id);
        Item drive = newFolder(null, "My Drive", h.id, null, owner.id, 0);
        drive.root = true;
        h.driveFolderId = drive.id;
        hubs.put(h.id, h);
        return h;
    }

    public synchronized Project createProject(Hub hub, User owner, String name, int communityType) {
        Project p = new Project();
        p.id = newId("project");
        p.hubId = hub.id;
        p.name = name;
        p.description = "";
        p.communityType = communityType;
        p.ownerId = owner.id;
        p.createdMs = now();
        p.modifiedMs = p.createdMs;
        p.members.put(owner.id, 0);
        Item root = newFolder(null, name, hub.id, p.id, owner.id, 1);
        root.root = true;
        p.rootFolderId = root.id;
        projects.put(p.id, p);
        addActivity(p, owner.id, "4", "created the project " + name);
        return p;
    }

    public synchronized Item newFolder(Item parent, String name, String hubId, String projectId, String ownerId, int entitySource) {
        Item f = new Item();
        f.id = newId("folder");
        f.folder = true;
        f.name = name;
        f.parentId = parent != null ? parent.id : null;
        f.hubId = parent != null ? parent.hubId : hubId;
        f.projectId = parent != null ? parent.projectId : projectId;
        f.externalSiteId = parent != null ? parent.externalSiteId : null;
        f.entitySource = parent != null ? parent.entitySource : entitySource;
        f.ownerId = ownerId;
        f.modifiedBy = ownerId;
        f.createdMs = now();
        f.modifiedMs = f.createdMs;
        items.put(f.id, f);
        return f;
    }

    public synchronized Item child(Item folder, String name) {
        for (Item i : items.values()) {
            if (folder.id.equals(i.parentId) && i.name.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return null;
    }

    public synchronized List<Item> children(Item folder) {
        List<Item> folders = new ArrayList<>();
        List<Item> files = new ArrayList<>();
        for (Item i : items.values()) {
            if (folder.id.equals(i.parentId)) {
                (i.folder ? folders : files).add(i);
            }
        }
        folders.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        files.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        folders.addAll(files);
        return folders;
    }

    /** True when item lies under (or is) the folder with the given id. */
    public synchronized boolean isUnder(Item item, String folderId) {
        for (Item i = item; i != null; i = i.parentId == null ? null : items.get(i.parentId)) {
            if (i.id.equals(folderId)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void deleteTree(Item item) {
        for (Item c : children(item)) {
            deleteTree(c);
        }
        items.remove(item.id);
        if (item.blobKey != null) {
            blobs.remove(item.blobKey);
        }
        publicLinks.values().removeIf(l -> item.id.equals(l.fileId));
    }

    public synchronized Blob putBlob(byte[] bytes, String mimeType) {
        Blob b = new Blob();
        b.key = newId("blob");
        b.bytes = bytes;
        b.mimeType = mimeType;
        blobs.put(b.key, b);
        return b;
    }

    /** Stores a new file with its bytes in the folder; a model file waits for a translation request. */
    public synchronized Item putFile(Item folder, String name, byte[] bytes, String ownerId) {
        Item f = new Item();
        f.id = newId("file");
        f.name = name;
        f.parentId = folder.id;
        f.hubId = folder.hubId;
        f.projectId = folder.projectId;
        f.externalSiteId = folder.externalSiteId;
        f.entitySource = folder.entitySource;
        f.ownerId = ownerId;
        f.modifiedBy = ownerId;
        f.createdMs = now();
        f.modifiedMs = f.createdMs;
        f.mimeType = Derivatives.mimeType(name);
        f.blobKey = putBlob(bytes, f.mimeType).key;
        f.size = bytes.length;
        f.version = 1;
        f.versionId = f.id + "-v1";
        f.derivativeToken = secret();
        f.translationStatus = Derivatives.isModel(name) ? 6 : 3;
        items.put(f.id, f);
        Project p = folder.projectId != null ? projects.get(folder.projectId) : null;
        if (p != null) {
            Activity a = addActivity(p, ownerId, "2", name);
            a.fileIds.add(f.id);
            p.modifiedMs = now();
        }
        return f;
    }

    /** Moves a requested translation forward: it is finished once its time has come. */
    public synchronized void advanceTranslation(Item file) {
        if (file.translationStatus == 0 && now() >= file.translationReadyAt) {
            file.translationStatus = 1;
        }
    }

    /** Finishes every translation in progress at once. */
    public synchronized void finishTranslations() {
        for (Item i : items.values()) {
            if (i.translationStatus == 0) {
                i.translationReadyAt = now();
                advanceTranslation(i);
            }
        }
    }

    public synchronized Activity addActivity(Project p, String ownerId, String type, String subject) {
        Activity a = new Activity();
        a.id = newId("activity");
        a.type = type;
        a.hubId = p.hubId;
        a.projectId = p.id;
        a.ownerId = ownerId;
        a.subject = subject;
        a.createdMs = now();
        activities.put(a.id, a);
        return a;
    }

    /** Seeds a wiki page (the app reads wiki pages but has no call that writes them). */
    public synchronized Wiki addWiki(String projectId, String ownerId, String title, String content) {
        Wiki w = new Wiki();
        w.id = newId("wiki");
        w.projectId = projectId;
        w.ownerId = ownerId;
        w.title = title;
        w.content = content;
        w.modifiedMs = now();
        wikis.put(w.id, w);
        Project p = projects.get(projectId);
        if (p != null) {
            // the feed's card shows the page as plain text
            addActivity(p, ownerId, "5", title).body = content.replaceAll("<[^>]*>", "");
        }
        return w;
    }

    public synchronized PublicLink linkOfFile(String fileId) {
        for (PublicLink l : publicLinks.values()) {
            if (l.fileId.equals(fileId)) {
                return l;
            }
        }
        return null;
    }

    public synchronized Hub hubOf(User user, String hubId) {
        Hub h = hubs.get(hubId);
        return h != null && h.members.contains(user.id) ? h : null;
    }

    public synchronized List<Hub> hubsOf(User user) {
        List<Hub> list = new ArrayList<>();
        for (Hub h : hubs.values()) {
            if (h.members.contains(user.id)) {
                list.add(h);
            }
        }
        return list;
    }

    /** Sets the value the environment file serves under key (e.g. in_maintenance). */
    public synchronized void setConfig(String key, Object value) {
        envConfig.put(key, value);
    }
}
