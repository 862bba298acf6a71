/*
 * Loads field settings from text where each line reads commonId--->screenKey--->requirementType.
 * The result is a map keyed by commonId without regard to case, and each entry is tied to the
 * given user profile. The stream overload does the parsing, while the path overload opens the
 * file, delegates to it and closes it. getFieldState turns the free-text requirement type into a
 * FieldState, and isRequired builds on that result.
 */
package alpha.xtractorxm360.android.android.configuration;

import alpha.xtractorxm360.android.android.common.UserProfile;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

@Table(name = "Fields")
public class Field implements Serializable
{
	public enum FieldState {
		NotSet,
		Unavailable,
		Required,
		Optional


	}
	public Field()
	{

	}
	public static CaseInsensitiveMap<String, Field> importConfig(InputStreamReader isReader, UserProfile userProfile) throws Exception
	{
		BufferedReader reader = new BufferedReader(isReader);
		CaseInsensitiveMap<String, Field> fields = new CaseInsensitiveMap<>();
		String line;
		while ((line = reader.readLine()) != null)
		{
			// Parts missing from the line become empty strings, so a blank line still yields a
			// Field with an empty commonId. split also drops trailing empty parts, so "a--->b--->"
			// gives only two parts.
			String[] parts = line.split("--->");
			Field field = new Field();
			field.setValues(parts.length > 0 ? parts[0]: "",
							parts.length > 1 ? parts[1] : "",
							parts.length > 2 ? parts[2] : "");
			field.userProfile = userProfile;
			// A later line with the same commonId, in any case, replaces the earlier Field.
			fields.put(field.getCommonId().toLowerCase(), field);
		}
		return fields;
	}
	/**
	 * Uses the platform default charset. The opened stream is closed once the import ends.
	 */
	public static CaseInsensitiveMap<String, Field> importConfig(String fullPath, UserProfile userProfile) throws Exception
	{
		FileInputStream fis = new FileInputStream(fullPath);
		InputStreamReader isr = new InputStreamReader(fis);

		try
		{
			return importConfig(isr, userProfile);
		}
		finally
		{
			isr.close();
		}
	}
	private void setValues(String commonId, String screenKey, String requirementType)
	{
		this.commonId = commonId;
		this.screenKey = screenKey;
		this.requirementType = requirementType;

	}
	public String getCommonId()
	{
		return this.commonId;
	}
	public void setCommonId(String commonId)
	{
		this.commonId = commonId;
	}
	public String getScreenKey()
	{
		return this.screenKey;
	}
	public void setScreenKey(String screenKey)
	{
		this.screenKey = screenKey;
	}
	public String getRequirementType()
	{
		return requirementType;
	}
	public void setRequirementType(String requirementType)
	{
		this.requirementType = requirementType;
	}
	/**
	 * Matches a constant name ignoring case. Any other value, such as the empty one stored when
	 * the third part was missing, gives NotSet.
	 */
	public FieldState getFieldState()
	{
		// NotSet is among the values too, so "notset" matches it directly. "REQUIRED" gives
		// Required, and a null type also falls through to NotSet.
		for (FieldState state : FieldState.values())
			if (state.name().equalsIgnoreCase(getRequirementType()))
				return state;
		return FieldState.NotSet;
	}
	public boolean isRequired()
	{
		return getFieldState() == FieldState.Required;
	}
	@Override
	public String toString()
	{
		return this.commonId;
	}

	/**
	 * ActiveAndroid stores this as a unique, indexed, non-null column. The import fills it but
	 * leaves profileKey null.
	 */
	@Column(name = "CommonId", index = true, unique = true, notNull = true)
	public String commonId;
	@Column(name = "ProfileKey")
	public String profileKey;
	@Column(name = "RequirementType")
	public String requirementType;
	@Column(name = "ScreenKey")
	public String screenKey;
	@Column(name = "UserProfile")
	public UserProfile userProfile;
}
