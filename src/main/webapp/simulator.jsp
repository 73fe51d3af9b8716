<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.elvovel.gef.Simulator" %>
<!DOCTYPE html>
<html>
<head><title>Simulator - GEF</title>
<%@ include file="/WEB-INF/head.jspf" %>
</head>
<body>
<% new Simulator(out, request, response).generateHere(); %>
</body>
</html>
