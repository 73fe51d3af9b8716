package com.elvovel.voidspace.shared.commands;

import com.elvovel.common.shared.callable.Callable;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.common.shared.callable.Callable3Args;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Request0Args;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Request1Args;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Request2Args;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Request3Args;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Response0Args;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Response1Args;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Response2Args;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Response3Args;

/**
 * Defines a generic service interface for executing commands.
 */
public abstract class CommandService {

    /**
     * Executes a simple command with 0 arguments and 0 response.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public void execute(SimpleCommandDef<Request0Args, Response0Args> commandDef, Callable0Args responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler);
    }

    /**
     * Executes a simple command with 1 argument and 0 response.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param arg1            Parameter
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <T1> void execute(SimpleCommandDef<Request1Args<T1>, Response0Args> commandDef, T1 arg1, Callable0Args responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler, arg1);
    }

    /**
     * Executes a simple command with 2 arguments and 0 response.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param arg1            Parameter
     * @param arg2            Parameter
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <T1, T2> void execute(SimpleCommandDef<Request2Args<T1, T2>, Response0Args> commandDef, T1 arg1, T2 arg2, Callable0Args responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler, arg1, arg2);
    }

    /**
     * Executes a simple command with 3 arguments and 0 response.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param arg1            Parameter
     * @param arg2            Parameter
     * @param arg3            Parameter
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <T1, T2, T3> void execute(SimpleCommandDef<Request3Args<T1, T2, T3>, Response0Args> commandDef, T1 arg1, T2 arg2, T3 arg3, Callable0Args responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler, arg1, arg2, arg3);
    }

    /**
     * Executes a simple command with 0 arguments and 1 response.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <R1> void execute(SimpleCommandDef<Request0Args, Response1Args<R1>> commandDef, Callable1Args<R1> responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler);
    }

    /**
     * Executes a simple command with 1 arguments and 1 response.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param arg1            Parameter
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <T1, R1> void execute(SimpleCommandDef<Request1Args<T1>, Response1Args<R1>> commandDef, T1 arg1, Callable1Args<R1> responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler, arg1);
    }

    /**
     * Executes a simple command with 2 arguments and 1 response.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param arg1            Parameter
     * @param arg2            Parameter
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <T1, T2, R1> void execute(SimpleCommandDef<Request2Args<T1, T2>, Response1Args<R1>> commandDef, T1 arg1, T2 arg2, Callable1Args<R1> responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler, arg1, arg2);
    }

    /**
     * Executes a simple command with 3 arguments and 1 response.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param arg1            Parameter
     * @param arg2            Parameter
     * @param arg3            Parameter
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <T1, T2, T3, R1> void execute(SimpleCommandDef<Request3Args<T1, T2, T3>, Response1Args<R1>> commandDef, T1 arg1, T2 arg2, T3 arg3, Callable1Args<R1> responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler, arg1, arg2, arg3);
    }

    /**
     * Executes a simple command with 0 arguments and 2 responses.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <R1, R2> void execute(SimpleCommandDef<Request0Args, Response2Args<R1, R2>> commandDef, Callable2Args<R1, R2> responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler);
    }

    /**
     * Executes a simple command with 1 argument and 2 responses.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param arg1            Parameter
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <T1, R1, R2> void execute(SimpleCommandDef<Request1Args<T1>, Response2Args<R1, R2>> commandDef, T1 arg1, Callable2Args<R1, R2> responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler, arg1);
    }

    /**
     * Executes a simple command with 2 arguments and 2 responses.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param arg1            Parameter
     * @param arg2            Parameter
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <T1, T2, R1, R2> void execute(SimpleCommandDef<Request2Args<T1, T2>, Response2Args<R1, R2>> commandDef, T1 arg1, T2 arg2, Callable2Args<R1, R2> responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler, arg1, arg2);
    }

    /**
     * Executes a simple command with 3 arguments and 2 responses.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param arg1            Parameter
     * @param arg2            Parameter
     * @param arg3            Parameter
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <T1, T2, T3, R1, R2> void execute(SimpleCommandDef<Request3Args<T1, T2, T3>, Response2Args<R1, R2>> commandDef, T1 arg1, T2 arg2, T3 arg3, Callable2Args<R1, R2> responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler, arg1, arg2, arg3);
    }

    /**
     * Executes a simple command with 0 arguments and 3 responses.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <R1, R2, R3> void execute(SimpleCommandDef<Request0Args, Response3Args<R1, R2, R3>> commandDef, Callable3Args<R1, R2, R3> responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler);
    }

    /**
     * Executes a simple command with 1 argument and 3 responses.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param arg1            Parameter
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <T1, R1, R2, R3> void execute(SimpleCommandDef<Request1Args<T1>, Response3Args<R1, R2, R3>> commandDef, T1 arg1, Callable3Args<R1, R2, R3> responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler, arg1);
    }

    /**
     * Executes a simple command with 2 arguments and 3 responses.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param arg1            Parameter
     * @param arg2            Parameter
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <T1, T2, R1, R2, R3> void execute(SimpleCommandDef<Request2Args<T1, T2>, Response3Args<R1, R2, R3>> commandDef, T1 arg1, T2 arg2, Callable3Args<R1, R2, R3> responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler, arg1, arg2);
    }

    /**
     * Executes a simple command with 3 arguments and 3 responses.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param arg1            Parameter
     * @param arg2            Parameter
     * @param arg3            Parameter
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     */
    @SuppressWarnings("unchecked")
    public <T1, T2, T3, R1, R2, R3> void execute(SimpleCommandDef<Request3Args<T1, T2, T3>, Response3Args<R1, R2, R3>> commandDef, T1 arg1, T2 arg2, T3 arg3, Callable3Args<R1, R2, R3> responseHandler, Callable1Args<Exception> errorHandler) {
        doExecute(commandDef, responseHandler, errorHandler, arg1, arg2, arg3);
    }

    /**
     * Executes the command.
     *
     * @param commandDef      The SimpleCommandDef to execute
     * @param responseHandler A callback that is executed when the command is executed
     * @param errorHandler    A callback that is executed if there's an error
     * @param args            The arguments
     */
    protected abstract void doExecute(SimpleCommandDef<?, ?> commandDef, Callable responseHandler, Callable1Args<Exception> errorHandler, Object... args);
}
