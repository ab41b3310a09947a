package com.lanvebex.vaultchecker;

/**
    <B>VaultLink</B> a relationship of the metadata whose scope is the vault: package, class and relationship name.
 **/
public class VaultLink
{
    public String  _svPackageName      = null;
    public String  _svClassName        = null;
    public String  _svRelationshipName = null;

    public VaultLink(String pstrPackageName,String pstrClassName,String pstrRelationshipName)
    {
        _svPackageName      = pstrPackageName;
        _svClassName        = pstrClassName;
        _svRelationshipName = pstrRelationshipName;
    }
}  // END OF CLASS VaultLink
