package com.elvovel.standin.api;

import com.elvovel.database.framework.server.DatabaseFrameworkServerClassInitializer;
import com.elvovel.database.framework.server.commands.CommandResponseWrapper;
import com.elvovel.database.framework.shared.CommandException;
import com.elvovel.database.framework.shared.OrganizationData;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandRegistry;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.standin.StandInOrganisations;
import com.elvovel.voidspace.nogwt.NonGwtInitializer;
import com.elvovel.voidspace.shared.VoidspaceClassInitializer;
import com.elvovel.vsdata.shared.OrgListData;
import com.elvovel.vsdata.shared.OrgListQuery;
import com.elvovel.vsdata.shared.OrgMemberData;
import com.elvovel.vsdata.shared.OrgQueryMembershipType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in API server's commands (not the game's real command handling): what the client sends
 * to command/NAME directly (notifications, organisations), decoded and answered through the
 * project's own command definitions and serializers, in the [response, exception] layout the
 * client reads. Organisations live in memory; their members are accounts. The game stand-in lists
 * them too.
 */
public class StandInCommands implements StandInOrganisations {

    /** One organisation; members by account id. */
    private static class Organisation {
        final long id;
        final OrganizationData data;
        final Map<Long, OrganizationData.MembershipState> members = new LinkedHashMap<>();
        final Map<Long, String> joinDates = new LinkedHashMap<>();
        long admin;

        Organisation(long id, OrganizationData data) {
            this.id = id;
            this.data = data;
        }
    }

    private final StandInAccountStore accounts;
    private final Map<Long, Organisation> organisations = new LinkedHashMap<>();
    private long nextId = 1;

    public StandInCommands(StandInAccountStore accounts) {
        this.accounts = accounts;
        NonGwtInitializer.initialize();
        new VoidspaceClassInitializer(false).runInitialization();
        new DatabaseFrameworkServerClassInitializer().runInitialization();
        // Loading the definitions registers them by name.
        SimpleCommandRegistry.INSTANCE.getCommandDef(SimpleCommands.CMD_GetNotifications.name);
    }

    /** The answer to command/NAME with the form field data={"requestData":[...],"charId":n}. */
    public synchronized JSONObject execute(String name, String data, StandInAccountStore.Account account) {
        CommandResponseWrapper wrapper = new CommandResponseWrapper();
        SimpleCommandDef<?, ?> def = SimpleCommandRegistry.INSTANCE.getCommandDef(name);
        try {
            if (def == null || !def.allowsDirectClientAccess()) throw new CommandException("No command " + name + " for direct client access");
            JSONObject request = StandInApiServer.parse(data);
            if (request == null) throw new CommandException("No request data");
            Object[] args = def.deserializeRequest(SerializerFactory.deserialize(request.get("requestData"), SerializedDataList.class));
            wrapper.responseData = def.serializeResponse(answer(def, args, account.id));
        } catch (CommandException e) {
            wrapper.exception = e;
        } catch (RuntimeException e) {
            wrapper.exception = new CommandException(e.toString());
        }
        JSONObject answer = new JSONObject();
        answer.put("data", SerializerFactory.serialize(wrapper));
        return answer;
    }

    private Object[] answer(SimpleCommandDef<?, ?> def, Object[] args, long accountId) throws CommandException {
        if (def == SimpleCommands.CMD_GetNotifications) return new Object[]{new ArrayList<>()};
        if (def == SimpleCommands.CMD_ConfirmNotification) return new Object[0];
        if (def == SimpleCommands.CMD_OrganizationList) return new Object[]{list((OrgListQuery) args[0], accountId), true};
        if (def == SimpleCommands.CMD_OrganizationInfoFromID) return new Object[]{info(organisation((Long) args[0]), accountId)};
        if (def == SimpleCommands.CMD_OrganizationInfoFromName) {
            for (Organisation organisation : organisations.values())
                if (organisation.data.name.equalsIgnoreCase((String) args[0])) return new Object[]{info(organisation, accountId)};
            throw new CommandException("Organization not found");
        }
        if (def == SimpleCommands.CMD_OrganizationCreate) return new Object[]{create((OrganizationData) args[0], accountId)};
        if (def == SimpleCommands.CMD_OrgMembershipApply) {
            Organisation organisation = organisation((Long) args[0]);
            if (organisation.members.containsKey(accountId)) throw new CommandException("Already a member or applicant");
            join(organisation, accountId, organisation.data.inviteOnly ? OrganizationData.MembershipState.PENDING : OrganizationData.MembershipState.ACTIVE);
            return new Object[0];
        }
        if (def == SimpleCommands.CMD_OrgMembershipLeave) {
            Organisation organisation = organisation((Long) args[0]);
            if (organisation.members.remove(accountId) == null) throw new CommandException("Not a member");
            if (organisation.admin == accountId) organisation.admin = 0;
            if (organisation.members.isEmpty()) organisations.remove(organisation.id);
            return new Object[0];
        }
        if (def == SimpleCommands.CMD_OrganizationDelete) {
            Organisation organisation = organisation((Long) args[0]);
            if (organisation.admin != accountId) throw new CommandException("Only the admin may delete the organization");
            organisations.remove(organisation.id);
            return new Object[0];
        }
        throw new CommandException(def.name + " is not answered by the stand-in server");
    }

    @Override
    public synchronized OrgListData list(OrgListQuery query, long accountId) {
        OrgListData list = OrgListData.createNew();
        String text = query.query == null ? "" : query.query.trim().toLowerCase();
        for (Organisation organisation : organisations.values()) {
            OrganizationData.MembershipState state = organisation.members.get(accountId);
            boolean matches = organisation.data.name.toLowerCase().contains(text) || organisation.data.clanTag.toLowerCase().contains(text);
            OrgQueryMembershipType type = query.membershipType == null ? OrgQueryMembershipType.NONE : query.membershipType;
            boolean wanted = type == OrgQueryMembershipType.NONE ? organisation.data.listed || state != null
                    : type == OrgQueryMembershipType.PENDING ? state == OrganizationData.MembershipState.PENDING
                    : type == OrgQueryMembershipType.MEMBER ? state == OrganizationData.MembershipState.ACTIVE
                    : organisation.admin == accountId;
            if (!matches || !wanted) continue;
            OrgListData.OrgListDataItem item = new OrgListData.OrgListDataItem();
            item.name = organisation.data.name;
            item.orgID = organisation.id;
            item.tag = organisation.data.clanTag;
            item.member = state == OrganizationData.MembershipState.ACTIVE;
            item.admin = organisation.admin == accountId;
            list.add(item);
        }
        return list;
    }

    private long create(OrganizationData data, long accountId) throws CommandException {
        String name = data.name == null ? "" : data.name.trim();
        String tag = data.clanTag == null ? "" : data.clanTag.trim();
        if (name.isEmpty()) throw new CommandException("Name invalid");
        if (tag.isEmpty()) throw new CommandException("Tag invalid");
        for (Organisation organisation : organisations.values()) {
            if (organisation.data.name.equalsIgnoreCase(name)) throw new CommandException("Name taken");
            if (organisation.data.clanTag.equalsIgnoreCase(tag)) throw new CommandException("Tag taken");
        }
        data.name = name;
        data.clanTag = tag;
        Organisation organisation = new Organisation(nextId++, data);
        organisation.admin = accountId;
        join(organisation, accountId, OrganizationData.MembershipState.ACTIVE);
        organisations.put(organisation.id, organisation);
        return organisation.id;
    }

    private void join(Organisation organisation, long accountId, OrganizationData.MembershipState state) {
        organisation.members.put(accountId, state);
        organisation.joinDates.put(accountId, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    private Organisation organisation(Long id) throws CommandException {
        Organisation organisation = id == null ? null : organisations.get(id);
        if (organisation == null) throw new CommandException("Organization not found");
        return organisation;
    }

    /** The organisation as the account sees it: members, applicants and the account's own standing. */
    private OrganizationData info(Organisation organisation, long accountId) {
        OrganizationData source = organisation.data;
        OrgMemberData members = OrgMemberData.createNew(), applicants = OrgMemberData.createNew();
        organisation.members.forEach((member, state) -> {
            OrgMemberData.OrgMemberDataItem item = new OrgMemberData.OrgMemberDataItem();
            item.name = accounts.displayName(member);
            item.memberID = member;
            item.isAdmin = organisation.admin == member;
            item.isMod = false;
            item.position = organisation.admin == member ? "Admin" : "Member";
            item.joinDate = organisation.joinDates.get(member);
            (state == OrganizationData.MembershipState.ACTIVE ? members : applicants).add(item);
        });
        OrganizationData.MembershipState state = organisation.members.get(accountId);
        return new OrganizationData(source.name, members.size(), source.clanTag, source.inviteOnly, source.shortDescription,
                source.longDescription, source.website, source.listed, source.bannerImage, source.flagImage, source.swDonationTags,
                0L, 0L, members, state == OrganizationData.MembershipState.ACTIVE, organisation.admin == accountId, organisation.id,
                applicants, state, OrgMemberData.createNew(), false);
    }
}
