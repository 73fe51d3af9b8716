<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="com.elvovel.gef.WebUtils, com.elvovel.gef.data.MediaResource" %>
<% MediaResource image = (MediaResource) request.getAttribute("image"); %>
<!DOCTYPE html>
<html>
<head><title>H5L Image Editor - GEF</title>
<%@ include file="/WEB-INF/head.jspf" %>
</head>
<body>
<h1><%= WebUtils.htmlSafe(image.getFullFilename()) %></h1>
<p><img src="<%= WebUtils.htmlSafe(image.getResourceUrl()) %>" alt=""/></p>
<p>H5L file: <%= image.isWithH5L() ? WebUtils.htmlSafe(image.getH5lFilename()) : "none yet" %></p>
<% if (image.isWithH5L()) { %><pre class="h5l"><%= WebUtils.htmlSafe((String) request.getAttribute("h5lData")) %></pre><% } %>
<form method="POST" action="gef" class="gef-command">
  <input type="hidden" name="type" value="IMSaveH5L"/>
  <input type="hidden" name="resourceId" value="<%= WebUtils.htmlSafe(image.getResourceId()) %>"/>
  <p>Markers as JSON ({"imageName":..., "imageWidth":..., "imageHeight":..., "markers":[...]}):</p>
  <textarea name="h5lJsonData" rows="20" cols="100"></textarea>
  <input type="submit" value="Save H5L"/>
</form>
</body>
</html>
