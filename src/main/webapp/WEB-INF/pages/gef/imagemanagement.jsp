<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="java.util.List, java.util.Set, com.elvovel.gef.WebUtils, com.elvovel.gef.data.MediaResource" %>
<%
    List<MediaResource> images = (List<MediaResource>) request.getAttribute("images");
    Set<String> paths = (Set<String>) request.getAttribute("paths");
    String rootPath = (String) request.getAttribute("rootPath");
%>
<!DOCTYPE html>
<html>
<head><title>Image Management - GEF</title>
<%@ include file="/WEB-INF/head.jspf" %>
</head>
<body>
<h1>Images in <%= WebUtils.htmlSafe(rootPath) %> (<%= request.getAttribute("imageCount") %>)</h1>
<p>Folders:
<% for (String path : paths) { %>
  <a href="imagemanagement?path=<%= WebUtils.encode(path + "/") %>"><%= WebUtils.htmlSafe(path) %></a>
<% } %>
</p>
<table class="images">
<% for (MediaResource image : images) { %>
  <tr class="image">
    <td><a href="<%= WebUtils.htmlSafe(image.getResourceUrl()) %>"><%= WebUtils.htmlSafe(image.getFullFilename()) %></a></td>
    <td><%= image.getSizeInBytes() %> bytes</td>
    <td><%= image.isWithH5L() ? WebUtils.htmlSafe(image.getH5lFilename()) : "" %></td>
    <td><a href="h5limageeditor?resourceId=<%= WebUtils.encode(image.getResourceId()) %>">Edit H5L</a></td>
  </tr>
<% } %>
</table>

<h2>Upload</h2>
<form method="POST" action="imagemanagement?path=<%= WebUtils.encode(rootPath) %>" enctype="multipart/form-data">
  <input type="file" name="images" multiple accept="image/png,image/jpeg,image/gif"/>
  <input type="submit" value="Upload"/>
</form>

<h2>New folder</h2>
<form method="POST" action="gef" class="gef-command">
  <input type="hidden" name="type" value="IMCreateFolder"/>
  <input type="text" name="path" value="<%= WebUtils.htmlSafe(rootPath) %>"/>
  <input type="submit" value="Create"/>
</form>

<h2>Rename</h2>
<form method="POST" action="gef" class="gef-command">
  <input type="hidden" name="type" value="IMRenameResource"/>
  <input type="text" name="resourceToRename" placeholder="images/old.png"/>
  <input type="text" name="newName" placeholder="images/new.png"/>
  <input type="submit" value="Rename"/>
</form>

<h2>Delete</h2>
<form method="POST" action="gef" class="gef-command">
  <input type="hidden" name="type" value="IMDeleteResources"/>
  <input type="text" name="resourcesToDelete" placeholder="images/a.png,images/b.png"/>
  <input type="submit" value="Delete"/>
</form>
</body>
</html>
