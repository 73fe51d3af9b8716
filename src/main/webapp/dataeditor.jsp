<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.elvovel.gef.Editor" %>
<!DOCTYPE html>
<html>
<head><title>Data Editor - GEF</title>
<%@ include file="/WEB-INF/head.jspf" %>
</head>
<body>
<% new Editor(out, request, response).generateHere(); %>
</body>
</html>
