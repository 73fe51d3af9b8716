<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.elvovel.gef.Visualizer" %>
<!DOCTYPE html>
<html>
<head><title>Visualizer - GEF</title>
<%@ include file="/WEB-INF/head.jspf" %>
<script src="webjars/vis-network/9.1.2/standalone/umd/vis-network.min.js"></script>
</head>
<body>
<% new Visualizer(out, request, response).generateHere(); %>
</body>
</html>
