<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.elvovel.gef.Visualizer" %>
<!DOCTYPE html>
<html>
<head><title>Visualizer - GEF</title></head>
<body>
<% new Visualizer(out, request, response).generateHere(); %>
</body>
</html>
