<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.elvovel.gef.SchemaEditor" %>
<!DOCTYPE html>
<html>
<head><title>Schema Editor - GEF</title>
<%@ include file="/WEB-INF/head.jspf" %>
</head>
<body>
<% new SchemaEditor(out, request, response).generateHere(); %>
</body>
</html>
