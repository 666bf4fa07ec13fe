// Stand-in for the host platform's content service: folders and documents in memory, one store per
// JVM; the folders of the host.folders setting are created first (ids from 1). Document ids count
// from 1 too. There are no per-user rights: writing into a folder that does not exist is the
// privilege failure.
package com.torneno.suiteapi.content;

import com.torneno.host.HostSettings;
import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ContentService {
  private static final ContentService SHARED = new ContentService();

  private final Map<Long, Content> folders = new ConcurrentHashMap<>();
  private final Map<Long, Document> documents = new ConcurrentHashMap<>();
  private final AtomicLong folderIds = new AtomicLong();
  private final AtomicLong documentIds = new AtomicLong();

  public ContentService() {
    HostSettings.getList("host.folders").forEach(this::createFolder);
  }

  /** The host's one content store. */
  public static ContentService getInstance() {
    return SHARED;
  }

  /** The id of the first folder with this name, or null when there is none. */
  public Long getFolderIdByName(String name) {
    return folders.values().stream().filter(f -> f.getName().equals(name)).map(Content::getId)
        .min(Long::compare).orElse(null);
  }

  public Long createFolder(String name) {
    long id = folderIds.incrementAndGet();
    folders.put(id, new Content(id, name, null));
    return id;
  }

  /** Stores a new document in the folder and returns its id. */
  public Long createDocument(Long folderId, String name, String extension, byte[] content)
      throws PrivilegeException {
    if (folderId == null || !folders.containsKey(folderId)) {
      throw new PrivilegeException("No folder with id " + folderId + " may be written to");
    }
    long id = documentIds.incrementAndGet();
    documents.put(id, new Document(id, name, extension, folderId, content));
    return id;
  }

  /** The document of that id; only the current version is kept, whatever version is asked for. */
  public Document[] download(Long id, Integer version, boolean checkout) throws InvalidContentException {
    return new Document[] {getDocument(id)};
  }

  public DocumentInputStream getDocumentInputStream(Long id) throws InvalidContentException, AppianStorageException {
    return getDocument(id).getInputStream();
  }

  /** The documents of a folder, by ascending id. */
  public Document[] getDocumentsInFolder(Long folderId) {
    return documents.values().stream().filter(d -> d.getParent().equals(folderId))
        .sorted((a, b) -> Long.compare(a.getId(), b.getId())).toArray(Document[]::new);
  }

  private Document getDocument(Long id) throws InvalidContentException {
    Document document = id == null ? null : documents.get(id);
    if (document == null) {
      throw new InvalidContentException("No document with id " + id);
    }
    return document;
  }
}
