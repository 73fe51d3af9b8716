/*
 * Describes a named command by its routing target, its direction and the ordered types of its
 * request and response arguments, and uses those types to convert argument arrays to and from
 * serialized lists. The constructor is private, so definitions come from the staged builder:
 * builder or directClientBuilder, then one requestNArgs call, then one responseNArgs call,
 * optionally allowDirectClientAccess, then build. build also registers the definition under its
 * name in SimpleCommandRegistry.INSTANCE, so a name can be built once per registry and a second
 * build throws IllegalStateException. The nested Request and Response classes with zero to three
 * arguments are the typed shapes that handlers work with; every Response forwards its respond and
 * error calls to a Responder supplied for that call.
 */
package com.elvovel.database.framework.shared.commands.simple;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.database.framework.shared.CommandException;
import com.elvovel.database.framework.shared.UserInfo;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;

/**
 * The type parameters only carry the request and response shapes chosen through the builder; an
 * instance stores Type arrays, not these classes.
 */
public class SimpleCommandDef<T extends SimpleCommandDef.Request, R extends SimpleCommandDef.Response> {

    /**
     * Routing target stored on the definition, either DEFAULT or CELL.
     */
    public static enum TargetType {
        DEFAULT,
        CELL
    }

    /**
     * Direction of the command; CLIENT2SERVER is the only direction for which
     * allowsDirectClientAccess can return true.
     */
    public static enum DefType {
        CLIENT2SERVER,
        SERVER2SERVER,
        CLIENT2GAME
    }


    /**
     * Callback supplied for one invocation: respond gets the response values as varargs in their
     * declared order, and error gets a message, an exception or both, with null for whichever part
     * is absent.
     */
    public interface Responder {
        void respond(Object... args);

        void error(String message, Throwable exceptioon) throws CommandException;
    }



    /**
     * The constructor is private, so only classes nested in SimpleCommandDef, such as the
     * RequestNArgs shapes, can extend Request.
     */
    public static abstract class Request {
        public final UserInfo userInfo;

        private Request(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    /**
     * Subclasses add a typed respond method; all three error overloads call the same
     * Responder.error and pass null for whichever of message or exception is missing.
     */
    public static abstract class Response {
        protected final Responder responder;

        protected Response(Responder responder) {
            this.responder = responder;
        }

        public void error(String message) throws CommandException {
            responder.error(message, null);
        }

        public void error(Throwable exceptioon) throws CommandException {
            responder.error(null, exceptioon);
        }

        public void error(String message, Throwable exceptioon) throws CommandException {
            responder.error(message, exceptioon);
        }
    }



    /**
     * Each request shape holds the caller's UserInfo and zero to three final arguments; the
     * builder's generics tie the type of argN to the Type given in the same position of the
     * requestNArgs call.
     */
    public static class Request0Args extends Request {
        public Request0Args(UserInfo userInfo) {
            super(userInfo);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Request0Args{");
            sb.append("userInfo=").append(userInfo);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class Request1Args<A1> extends Request {
        public final A1 arg1;

        public Request1Args(UserInfo userInfo, A1 arg1) {
            super(userInfo);
            this.arg1 = arg1;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Request1Args{");
            sb.append("userInfo=").append(userInfo);
            sb.append(", arg1=").append(arg1);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class Request2Args<A1, A2> extends Request {
        public final A1 arg1;
        public final A2 arg2;

        public Request2Args(UserInfo userInfo, A1 arg1, A2 arg2) {
            super(userInfo);
            this.arg1 = arg1;
            this.arg2 = arg2;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Request2Args{");
            sb.append("userInfo=").append(userInfo);
            sb.append(", arg1=").append(arg1);
            sb.append(", arg2=").append(arg2);
            sb.append('}');
            return sb.toString();
        }
    }

    public static class Request3Args<A1, A2, A3> extends Request {
        public final A1 arg1;
        public final A2 arg2;
        public final A3 arg3;

        public Request3Args(UserInfo userInfo, A1 arg1, A2 arg2, A3 arg3) {
            super(userInfo);
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.arg3 = arg3;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Request3Args{");
            sb.append("userInfo=").append(userInfo);
            sb.append(", arg1=").append(arg1);
            sb.append(", arg2=").append(arg2);
            sb.append(", arg3=").append(arg3);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Calling respond with no values passes an empty varargs array to Responder.respond.
     */
    public static class Response0Args extends Response {
        public Response0Args(Responder responder) {
            super(responder);
        }

        public void respond() {
            responder.respond();
        }

    }

    /**
     * The values reach Responder.respond in order, so arg1 becomes element 0 of the varargs array;
     * the two- and three-argument shapes follow the same rule.
     */
    public static class Response1Args<A1> extends Response {
        public Response1Args(Responder responder) {
            super(responder);
        }

        public void respond(A1 arg1) {
            responder.respond(arg1);
        }
    }

    public static class Response2Args<A1, A2> extends Response {
        public Response2Args(Responder responder) {
            super(responder);
        }

        public void respond(A1 arg1, A2 arg2) {
            responder.respond(arg1, arg2);
        }
    }

    public static class Response3Args<A1, A2, A3> extends Response {
        public Response3Args(Responder responder) {
            super(responder);
        }

        public void respond(A1 arg1, A2 arg2, A3 arg3) {
            responder.respond(arg1, arg2, arg3);
        }
    }

    /**
     * One empty array shared by every zero-argument definition; serialize and deserialize then
     * expect exactly zero values.
     */
    private static final Type[] ZERO_TYPE_ARRAY = new Type[0];

    /**
     * Starts a definition with direct client access off; it can still be switched on at the
     * finished stage.
     */
    public static RequestBuilder builder(TargetType targetType, DefType defType, String name) {
        return new Builder(targetType, defType, name);
    }

    /**
     * Fixes the direction to CLIENT2SERVER and switches direct access on in advance, so
     * allowsDirectClientAccess returns true without a later allowDirectClientAccess call.
     */
    public static RequestBuilder directClientBuilder(TargetType targetServer, String name) {
        Builder builder = new Builder(targetServer, DefType.CLIENT2SERVER, name);
        builder.allowDirectClientAccess = true;
        return builder;
    }


    public final TargetType targetType;
    public final DefType defType;
    public final String name;
    /**
     * The length of each Type array fixes how many values serialize and deserialize accept for
     * that side.
     */
    public final Type[] requestTypes;
    public final Type[] responseTypes;
    /**
     * This is the raw builder flag; allowsDirectClientAccess combines it with the direction.
     */
    public final boolean allowDirectClientAccess;

    private SimpleCommandDef(TargetType targetType, DefType defType, String name, Type[] requestTypes, Type[] responseTypes, boolean allowDirectClientAccess) {
        this.targetType = targetType;
        this.defType = defType;
        this.name = name;
        this.requestTypes = requestTypes;
        this.responseTypes = responseTypes;
        this.allowDirectClientAccess = allowDirectClientAccess;
    }

    /**
     * data must hold one value per request type, in the same order as requestTypes.
     */
    public SerializedDataList serializeRequest(Object[] data) {
        return serialize(requestTypes, data);
    }

    public SerializedDataList serializeResponse(Object[] data) {
        return serialize(responseTypes, data);
    }

    /**
     * Both conditions matter: a SERVER2SERVER or CLIENT2GAME command built with
     * allowDirectClientAccess still returns false.
     */
    public boolean allowsDirectClientAccess() {
        return defType == DefType.CLIENT2SERVER && allowDirectClientAccess;
    }

    /**
     * Example: for a definition built with request2Args(String.class, Long.class),
     * serializeRequest(new Object[]{"a", 5L}) passes the check because 2 equals 2, converts "a"
     * with types[0] and 5L with types[1], then wraps both results in one list; a three-element
     * array trips Dev.check before any value is converted.
     */
    private SerializedDataList serialize(Type[] types, Object[] data) {
        Dev.check(data.length == types.length, "argument count " + data.length + " does not match type count " + types.length);
        Object[] preSerializedData = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            preSerializedData[i] = types[i].serialize(data[i]);
        }

        return SerializerFactory.createSerializedDataList(preSerializedData);
    }

    /**
     * Reads every stored value as an Object first, checks the count against the types, then lets
     * each Type convert the value at its own position, so a wrong number of values is caught
     * before any conversion.
     */
    private Object[] deserialize(Type[] types, SerializedDataList serialized) {
        Object[] serializedValues = serialized.deserializeConsistentData(Object.class);

        Dev.check(serializedValues.length == types.length, "argument count " + serializedValues.length + " does not match type count " + types.length);

        Object[] returnValues = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            returnValues[i] = types[i].deserialize(serializedValues[i]);
        }
        return returnValues;
    }

    /**
     * Reverses serializeRequest with the same requestTypes; the returned array is in argument
     * order.
     */
    public Object[] deserializeRequest(SerializedDataList data) {
        return deserialize(requestTypes, data);
    }

    public Object[] deserializeResponse(SerializedDataList data) {
        return deserialize(responseTypes, data);
    }

    /**
     * Prints only the name and direction; the target type and the argument types are left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SimpleCommandDef{");
        sb.append("name='").append(name).append('\'');
        sb.append(", defType=").append(defType);
        sb.append('}');
        return sb.toString();
    }

    /**
     * One mutable object implements all three stages. Each stage method stores its types and
     * returns this, typed as the next stage's interface, which is what keeps callers to the order
     * request, then response, then build.
     */
    private static class Builder implements RequestBuilder, ResponseBuilder, FinishedBuilder {
        private final DefType defType;
        private final String name;
        private final TargetType targetType;
        private Type[] requestTypes;
        private Type[] responseTypes;
        private boolean allowDirectClientAccess = false;

        private Builder(TargetType targetType, DefType defType, String name) {
            this.defType = defType;
            this.name = name;
            this.targetType = targetType;
        }

        @Override
        public ResponseBuilder<Request0Args> request0Args() {
            requestTypes = ZERO_TYPE_ARRAY;
            return this;
        }

        @Override
        public <A1> ResponseBuilder<Request1Args<A1>> request1Args(Type<A1> arg1Type) {
            requestTypes = new Type[]{arg1Type};
            return this;
        }

        @Override
        public <A1> ResponseBuilder<Request1Args<A1>> request1Args(Class<A1> arg1Class) {
            // The Class overloads wrap each class with Type.single and delegate to the Type
            // overload, so both paths fill the same array.
            return request1Args(Type.single(arg1Class));
        }

        @Override
        public <A1, A2> ResponseBuilder<Request2Args<A1, A2>> request2Args(Type<A1> arg1Type, Type<A2> arg2Type) {
            requestTypes = new Type[]{arg1Type, arg2Type};
            return this;
        }

        @Override
        public <A1, A2> ResponseBuilder<Request2Args<A1, A2>> request2Args(Class<A1> arg1Class, Class<A2> arg2Class) {
            return request2Args(Type.single(arg1Class), Type.single(arg2Class));
        }

        @Override
        public <A1, A2, A3> ResponseBuilder<Request3Args<A1, A2, A3>> request3Args(Type<A1> arg1Type, Type<A2> arg2Type, Type<A3> arg3Type) {
            requestTypes = new Type[]{arg1Type, arg2Type, arg3Type};
            return this;
        }

        @Override
        public <A1, A2, A3> ResponseBuilder<Request3Args<A1, A2, A3>> request3Args(Class<A1> arg1Class, Class<A2> arg2Class, Class<A3> arg3Class) {
            return request3Args(Type.single(arg1Class), Type.single(arg2Class), Type.single(arg3Class));
        }

        @Override
        public FinishedBuilder response0Args() {
            responseTypes = ZERO_TYPE_ARRAY;
            return this;
        }

        /**
         * Builder is private, so callers only see the generic ResponseBuilder signatures; these
         * raw overrides just fill responseTypes.
         */
        @Override
        public FinishedBuilder response1Args(Type arg1Type) {
            responseTypes = new Type[]{arg1Type};
            return this;
        }

        @Override
        public FinishedBuilder response1Args(Class arg1Class) {
            return response1Args(Type.single(arg1Class));
        }

        @Override
        public FinishedBuilder response2Args(Type arg1Type, Type arg2Type) {
            responseTypes = new Type[]{arg1Type, arg2Type};
            return this;
        }

        @Override
        public FinishedBuilder response2Args(Class arg1Class, Class arg2Class) {
            return response2Args(Type.single(arg1Class), Type.single(arg2Class));
        }

        @Override
        public FinishedBuilder response3Args(Type arg1Type, Type arg2Type, Type arg3Type) {
            responseTypes = new Type[]{arg1Type, arg2Type, arg3Type};
            return this;
        }

        @Override
        public FinishedBuilder response3Args(Class arg1Class, Class arg2Class, Class arg3Class) {
            return response3Args(Type.single(arg1Class), Type.single(arg2Class), Type.single(arg3Class));
        }

        @Override
        public FinishedBuilder allowDirectClientAccess() {
            // This can only switch direct access on; nothing later in the chain turns off what
            // directClientBuilder has set.
            allowDirectClientAccess = true;
            return this;
        }

        @Override
        public SimpleCommandDef build() {
            // The definition is registered before it is returned, so if the name is already
            // registered the registry throws and the caller gets no definition.
            SimpleCommandDef commandDef = new SimpleCommandDef(targetType, defType, name, requestTypes, responseTypes, allowDirectClientAccess);
            SimpleCommandRegistry.INSTANCE.register(commandDef);
            return commandDef;
        }

    }

    /**
     * First stage: choose the number of request arguments and their types, given either as Type or
     * as Class.
     */
    public interface RequestBuilder {
        ResponseBuilder<Request0Args> request0Args();

        <A1> ResponseBuilder<Request1Args<A1>> request1Args(Type<A1> arg1Type);

        <A1> ResponseBuilder<Request1Args<A1>> request1Args(Class<A1> arg1Class);

        <A1, A2> ResponseBuilder<Request2Args<A1, A2>> request2Args(Type<A1> arg1Type, Type<A2> arg2Type);

        <A1, A2> ResponseBuilder<Request2Args<A1, A2>> request2Args(Class<A1> arg1Class, Class<A2> arg2Class);

        <A1, A2, A3> ResponseBuilder<Request3Args<A1, A2, A3>> request3Args(Type<A1> arg1Type, Type<A2> arg2Type, Type<A3> arg3Type);

        <A1, A2, A3> ResponseBuilder<Request3Args<A1, A2, A3>> request3Args(Class<A1> arg1Class, Class<A2> arg2Class, Class<A3> arg3Class);
    }

    /**
     * Second stage: choose the response arguments; T carries over the request shape picked in the
     * first stage.
     */
    public interface ResponseBuilder<T extends Request> {
        FinishedBuilder<T, Response0Args> response0Args();

        <A1> FinishedBuilder<T, Response1Args<A1>> response1Args(Type<A1> arg1Type);

        <A1> FinishedBuilder<T, Response1Args<A1>> response1Args(Class<A1> arg1Class);

        <A1, A2> FinishedBuilder<T, Response2Args<A1, A2>> response2Args(Type<A1> arg1Type, Type<A2> arg2Type);

        <A1, A2> FinishedBuilder<T, Response2Args<A1, A2>> response2Args(Class<A1> arg1Class, Class<A2> arg2Class);

        <A1, A2, A3> FinishedBuilder<T, Response3Args<A1, A2, A3>> response3Args(Type<A1> arg1Type, Type<A2> arg2Type, Type<A3> arg3Type);

        <A1, A2, A3> FinishedBuilder<T, Response3Args<A1, A2, A3>> response3Args(Class<A1> arg1Class, Class<A2> arg2Class, Class<A3> arg3Class);
    }

    /**
     * Last stage: allowDirectClientAccess returns this same stage, so it can be chained before
     * build.
     */
    public interface FinishedBuilder<T extends Request, R extends Response> {
        FinishedBuilder<T, R> allowDirectClientAccess();

        SimpleCommandDef<T, R> build();
    }


}
