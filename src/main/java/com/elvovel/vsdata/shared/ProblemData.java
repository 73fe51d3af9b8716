package com.elvovel.vsdata.shared;

import com.elvovel.json.shared.JSONObject;

/**
 * A problem report: the player's text and free-form metadata about the client.
 */
public class ProblemData {
    public String text;
    public JSONObject metadata;
}
