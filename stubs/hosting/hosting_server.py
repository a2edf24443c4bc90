#!/usr/bin/env python3
"""A small working replacement for the hosting sites NorteRex talks to, on the loopback.

It replaces, for the requests NorteRex's own client code sends:
  - GitHub Enterprise: GraphQL at <server>/api/graphql (the operations of SgGitHubClient, told apart by their
    operation name) and REST at <server>/api/v3 (GitHub Actions workflows and runs),
  - GitLab: REST v4 at <site>/api/v4 (user, projects, merge requests, discussions, issues, pipelines),
  - Bitbucket Server: REST 1.0 at <server>/rest/api/1.0 (projects, repositories, pull requests, comments),
  - Azure DevOps Server: REST at <server>[/<project>]/_apis (repositories, pull requests, threads),
  - Jira: <server>/rest/api/2/issue/<key>,
  - TeamCity: <server>/app/rest and <server>/guestAuth/app/rest (server, builds),
  - Git LFS: the locks API and the batch API at <repository>.git/info/lfs (locks in state.json, objects in
    DIR/<owner>/<name>.git/lfs/objects),
  - and Git's smart HTTP for all of them (through `git http-backend`), so clone, fetch and push work.

Start:  python3 stubs/hosting/hosting_server.py --port 8765 [--port PORT ...] --data DIR [--user NAME --token TOKEN ...]
Every port serves all of them from the same state; give each provider its own port, as each real site has its own host.

State lives in DIR: every repository is a bare Git repository DIR/<owner>/<name>.git (made with
`git init --bare DIR/<owner>/<name>.git`, or by a first push of a signed-in user); the owner is the GitHub
owner, the GitLab namespace, the Bitbucket project key and the Azure DevOps project. DIR/state.json keeps
users and tokens, pull and merge requests, comments, reviews, issues and builds. The program creates and
changes pull requests, comments and reviews; issues, Jira issues and builds, which it only reads, are added
to state.json by hand (the server rereads the file when it changed), e.g.
  "issues": [{"repo": "octo/hello", "title": "Crash on start", "state": "open"}],
  "jira":   [{"key": "PROJ-123", "summary": "Login fails"}],
  "builds": [{"repo": "octo/hello", "sha": "<commit>", "branch": "main", "name": "Compile",
              "state": "finished", "result": "success"}]       (state: queued, running or finished;
                                                              result: success, failure or canceled)
A request with a wrong or missing token is refused with 401 and the error body the provider sends.
"""
import argparse
import base64
import json
import os
import re
import subprocess
import sys
import threading
import time
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class HttpError(Exception):
    def __init__(self, status, body, headers=None):
        super().__init__(status)
        self.status = status
        self.body = body
        self.headers = headers or {}


def iso(ts, millis=False):
    text = time.strftime('%Y-%m-%dT%H:%M:%S', time.gmtime(ts))
    return text + ('.%03dZ' % int((ts % 1) * 1000) if millis else 'Z')


def git(path, *args, stdin=None, env=None, check=True):
    result = subprocess.run(['git', '-C', path, *args], input=stdin, capture_output=True,
                            env=dict(os.environ, **(env or {})))
    if check and result.returncode != 0:
        raise RuntimeError('git %s: %s' % (' '.join(args), result.stderr.decode(errors='replace').strip()))
    return result


# ---------------------------------------------------------------------------------------------------------------
# State

class Store:
    LISTS = ('pulls', 'comments', 'reviews', 'issues', 'jira', 'builds')

    def __init__(self, root):
        self.root = os.path.abspath(root)
        self.file = os.path.join(self.root, 'state.json')
        self.lock = threading.RLock()
        self.mtime = None
        self.state = {}
        os.makedirs(self.root, exist_ok=True)
        self.load()

    def load(self):
        state = {}
        if os.path.exists(self.file):
            with open(self.file, encoding='utf-8') as f:
                state = json.load(f)
            self.mtime = os.path.getmtime(self.file)
        state.setdefault('next_id', 1)
        state.setdefault('users', {})
        state.setdefault('repo_ids', {})
        for name in self.LISTS:
            state.setdefault(name, [])
        self.state = state
        changed = False
        for user in state['users'].values():
            if 'id' not in user:
                user['id'] = self.new_id()
                changed = True
        for name in self.LISTS:
            for record in state[name]:
                if 'id' not in record:
                    record['id'] = self.new_id()
                    record.setdefault('created', time.time())
                    changed = True
        for issue in state['issues']:
            if 'number' not in issue:
                issue['number'] = self.next_number(issue['repo'])
                changed = True
        for build in state['builds']:
            if 'number' not in build:
                build['number'] = 1 + sum(1 for b in state['builds'] if b is not build and b.get('repo') == build.get('repo')
                                          and b.get('name') == build.get('name') and 'number' in b)
                changed = True
        if changed:
            self.save()

    def refresh(self):
        """Rereads state.json when it was changed by hand."""
        if os.path.exists(self.file) and os.path.getmtime(self.file) != self.mtime:
            self.load()

    def save(self):
        tmp = self.file + '.tmp'
        with open(tmp, 'w', encoding='utf-8') as f:
            json.dump(self.state, f, indent=1, sort_keys=True)
        os.replace(tmp, self.file)
        self.mtime = os.path.getmtime(self.file)

    def new_id(self):
        value = self.state['next_id']
        self.state['next_id'] = value + 1
        return value

    # users

    def add_user(self, login, token):
        user = self.state['users'].setdefault(login, {})
        user['token'] = token
        user.setdefault('id', self.new_id())
        self.save()

    def user(self, login):
        if login is None:
            return None
        for name, user in self.state['users'].items():
            if name.lower() == login.lower():
                return dict(user, login=name)
        return None

    def user_by_token(self, token):
        for name, user in self.state['users'].items():
            if token and user.get('token') == token:
                return dict(user, login=name)
        return None

    def user_by_id(self, user_id):
        for name, user in self.state['users'].items():
            if user.get('id') == user_id:
                return dict(user, login=name)
        return None

    def users(self):
        return [dict(user, login=name) for name, user in sorted(self.state['users'].items())]

    # repositories

    def repos(self):
        result = []
        for owner in sorted(os.listdir(self.root)):
            owner_dir = os.path.join(self.root, owner)
            if owner.startswith('.') or not os.path.isdir(owner_dir):
                continue
            for entry in sorted(os.listdir(owner_dir)):
                path = os.path.join(owner_dir, entry)
                if entry.endswith('.git') and os.path.exists(os.path.join(path, 'HEAD')):
                    result.append(self.repo_record(owner, entry[:-4]))
        return result

    def repo_record(self, owner, name):
        key = owner + '/' + name
        ids = self.state['repo_ids']
        if key not in ids:
            ids[key] = self.new_id()
            self.save()
        return {'owner': owner, 'name': name, 'key': key, 'id': ids[key],
                'path': os.path.join(self.root, owner, name + '.git')}

    def repo(self, owner, name):
        owner_l, name_l = owner.lower(), name.lower()
        if name_l.endswith('.git'):
            name_l = name_l[:-4]
        for repo in self.repos():
            if repo['owner'].lower() == owner_l and repo['name'].lower() == name_l:
                return repo
        return None

    def repo_by_key(self, key):
        owner, _, name = (key or '').partition('/')
        return self.repo(owner, name) if name else None

    def repo_by_id(self, repo_id):
        for repo in self.repos():
            if repo['id'] == repo_id:
                return repo
        return None

    def create_repo(self, owner, name):
        path = os.path.join(self.root, owner, name + '.git')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        subprocess.run(['git', 'init', '-q', '--bare', path], check=True)
        return self.repo_record(owner, name)

    def owners(self):
        return sorted({repo['owner'] for repo in self.repos()})

    def parent_of(self, repo):
        return self.repo_by_key(self.state.get('forks', {}).get(repo['key']))

    # records

    def records(self, kind, **match):
        return [r for r in self.state[kind] if all(r.get(k) == v for k, v in match.items())]

    def record(self, kind, record_id):
        for record in self.state[kind]:
            if record['id'] == record_id:
                return record
        return None

    def add(self, kind, record):
        record['id'] = self.new_id()
        record.setdefault('created', time.time())
        record.setdefault('updated', record['created'])
        self.state[kind].append(record)
        return record

    def next_number(self, repo_key):
        numbers = [r['number'] for kind in ('pulls', 'issues') for r in self.state[kind] if r.get('repo') == repo_key and 'number' in r]
        return max(numbers, default=0) + 1


# ---------------------------------------------------------------------------------------------------------------
# Git on the bare repositories

def tip(repo, branch):
    result = git(repo['path'], 'rev-parse', '--verify', '-q', 'refs/heads/%s^{commit}' % branch, check=False)
    return result.stdout.decode().strip() or None


def default_branch(repo):
    head = git(repo['path'], 'symbolic-ref', '-q', 'HEAD', check=False).stdout.decode().strip()
    branches = git(repo['path'], 'for-each-ref', '--format=%(refname:short)', 'refs/heads').stdout.decode().split()
    if head.startswith('refs/heads/') and head[11:] in branches:
        return head[11:]
    return branches[0] if branches else None


def branches(repo):
    return git(repo['path'], 'for-each-ref', '--format=%(refname:short)', 'refs/heads').stdout.decode().split()


def identity_env(user, when=None):
    name = user['login'] if user else 'hosting'
    email = (user or {}).get('email') or name + '@localhost'
    env = {'GIT_AUTHOR_NAME': user.get('name', name) if user else name, 'GIT_AUTHOR_EMAIL': email,
           'GIT_COMMITTER_NAME': user.get('name', name) if user else name, 'GIT_COMMITTER_EMAIL': email}
    if when:
        env['GIT_AUTHOR_DATE'] = when
    return env


def merge_tree(repo, base, head, merge_base=None):
    args = ['merge-tree', '--write-tree', '--no-messages'] + (['--merge-base=' + merge_base] if merge_base else []) + [base, head]
    result = git(repo['path'], *args, check=False)
    return result.stdout.decode().split('\n')[0].strip() if result.returncode == 0 else None


def commit_tree(repo, tree, parents, message, env):
    args = ['commit-tree', tree]
    for parent in parents:
        args += ['-p', parent]
    return git(repo['path'], *args, stdin=message.encode(), env=env).stdout.decode().strip()


def changed_paths(repo, base, head):
    mb = git(repo['path'], 'merge-base', base, head, check=False).stdout.decode().strip() or base
    return [p for p in git(repo['path'], 'diff', '--name-only', mb, head).stdout.decode().split('\n') if p]


# ---------------------------------------------------------------------------------------------------------------
# Pull requests, shared by all providers

class Pulls:
    def __init__(self, store):
        self.store = store
        self.mergeable_cache = {}

    def repo_of(self, pr):
        return self.store.repo_by_key(pr['repo'])

    def head_repo_of(self, pr):
        return self.store.repo_by_key(pr.get('head_repo') or pr['repo'])

    def shas(self, pr):
        """(head, base) of the pull request: the branch tips while it is open, the stored commits after."""
        if pr['state'] == 'open':
            head_repo, repo = self.head_repo_of(pr), self.repo_of(pr)
            head = tip(head_repo, pr['head']) if head_repo else None
            base = tip(repo, pr['base']) if repo else None
            return head or pr.get('head_sha'), base or pr.get('base_sha')
        return pr.get('head_sha'), pr.get('base_sha')

    def sync_refs(self, pr):
        """Keeps refs/pull/N/head, refs/merge-requests/N/head and refs/pull-requests/N/from at the source commit."""
        repo, head_repo = self.repo_of(pr), self.head_repo_of(pr)
        if repo is None or head_repo is None or pr['state'] != 'open':
            return
        head = tip(head_repo, pr['head'])
        if head is None:
            return
        refs = ['refs/pull/%d/head' % pr['number'], 'refs/merge-requests/%d/head' % pr['number'], 'refs/pull-requests/%d/from' % pr['number']]
        if head_repo['path'] != repo['path']:
            git(repo['path'], 'fetch', '-q', '--no-tags', head_repo['path'], *['+%s:%s' % (head, ref) for ref in refs[:1]], check=False)
        for ref in refs:
            git(repo['path'], 'update-ref', ref, head, check=False)
        if pr.get('head_sha') != head:
            pr['version'] = pr.get('version', 0) + (1 if pr.get('head_sha') else 0)
            pr['head_sha'] = head
        pr['base_sha'] = tip(repo, pr['base']) or pr.get('base_sha')

    def sync_repo(self, repo):
        with self.store.lock:
            for pr in self.store.state['pulls']:
                if pr['state'] == 'open' and repo['key'] in (pr['repo'], pr.get('head_repo')):
                    self.sync_refs(pr)
            self.store.save()

    def mergeable(self, pr):
        head, base = self.shas(pr)
        if pr['state'] != 'open' or not head or not base:
            return None
        key = (pr['repo'], head, base)
        if key not in self.mergeable_cache:
            self.sync_refs(pr)
            self.mergeable_cache[key] = merge_tree(self.repo_of(pr), base, head) is not None
        return self.mergeable_cache[key]

    def create(self, repo, head_repo, head, base, title, body, user, draft=False, reviewers=(), assignees=()):
        if base not in branches(repo):
            raise ValueError("base branch '%s' does not exist" % base)
        if head_repo is None or head not in branches(head_repo):
            raise ValueError("head branch '%s' does not exist" % head)
        if head_repo['key'] == repo['key'] and head == base:
            raise ValueError('head and base are the same branch')
        for pr in self.store.records('pulls', repo=repo['key'], state='open'):
            if pr['head'] == head and pr.get('head_repo', pr['repo']) == head_repo['key'] and pr['base'] == base:
                raise LookupError('A pull request already exists for %s:%s.' % (head_repo['owner'], head))
        pr = self.store.add('pulls', {'repo': repo['key'], 'head_repo': head_repo['key'], 'head': head, 'base': base,
                                      'number': self.store.next_number(repo['key']), 'title': title or head, 'body': body or '',
                                      'author': user['login'], 'state': 'open', 'draft': bool(draft), 'version': 0,
                                      'reviewers': [r for r in reviewers if self.store.user(r)], 'assignees': list(assignees)})
        self.sync_refs(pr)
        self.store.save()
        return pr

    def close(self, pr):
        pr['head_sha'], pr['base_sha'] = self.shas(pr)
        pr['state'] = 'closed'
        pr['closed'] = pr['updated'] = time.time()
        pr['version'] = pr.get('version', 0) + 1
        self.store.save()

    def merge(self, pr, user, method='merge', message=None, expected_head=None):
        """Merges on the server: a merge commit, a squashed commit or the rebased commits on the target branch."""
        repo = self.repo_of(pr)
        self.sync_refs(pr)
        head, base = self.shas(pr)
        if expected_head and expected_head != head:
            raise LookupError('Head branch was modified. Review and try the merge again.')
        if not head or not base:
            raise ValueError('The branches of the pull request do not exist any more.')
        env = identity_env(user)
        if method == 'rebase':
            new = base
            for commit in git(repo['path'], 'rev-list', '--reverse', '--no-merges', base + '..' + head).stdout.decode().split():
                parent = git(repo['path'], 'rev-parse', commit + '^').stdout.decode().strip()
                tree = merge_tree(repo, new, commit, merge_base=parent)
                if tree is None:
                    raise ValueError('The pull request cannot be rebased: it has conflicts.')
                name, email, date, text = git(repo['path'], 'log', '-1', '--format=%an%x00%ae%x00%ad%x00%B', commit).stdout.decode().split('\0', 3)
                new = commit_tree(repo, tree, [new], text, dict(env, GIT_AUTHOR_NAME=name, GIT_AUTHOR_EMAIL=email, GIT_AUTHOR_DATE=date))
        else:
            tree = merge_tree(repo, base, head)
            if tree is None:
                raise ValueError('The pull request has conflicts and cannot be merged.')
            text = message or ('Merge pull request #%d from %s\n\n%s' % (pr['number'], pr['head'], pr['title']))
            new = commit_tree(repo, tree, [base] if method == 'squash' else [base, head], text, env)
        git(repo['path'], 'update-ref', 'refs/heads/' + pr['base'], new, base)
        pr.update(state='merged', head_sha=head, base_sha=base, merge_sha=new, merged_by=user['login'])
        pr['closed'] = pr['updated'] = time.time()
        pr['version'] = pr.get('version', 0) + 1
        for other in self.store.records('pulls', repo=pr['repo'], state='open'):
            self.sync_refs(other)
        self.store.save()
        return new

    def comments(self, pr, **match):
        return sorted((c for c in self.store.records('comments', pull=pr['id'], **match) if not c.get('deleted')), key=lambda c: c['id'])

    def comment(self, pr, user, body, path=None, line=None, side='new', parent=None, thread=None, commit=None, review=None):
        head, _ = self.shas(pr)
        record = self.store.add('comments', {'pull': pr['id'], 'author': user['login'], 'body': body, 'path': path, 'line': line,
                                             'side': side, 'parent': parent, 'thread': thread, 'commit': commit or head,
                                             'review': review, 'version': 0})
        if record['thread'] is None:
            record['thread'] = record['id']
        pr['updated'] = record['created']
        self.store.save()
        return record


# ---------------------------------------------------------------------------------------------------------------
# The HTTP handler

MARKERS = [(('api', 'graphql'), 'github_graphql'), (('api', 'v3'), 'github'), (('api', 'v4'), 'gitlab'),
           (('rest', 'api', '1.0'), 'bitbucket'), (('rest', 'api', '2'), 'jira'), (('rest', 'api', 'latest'), 'jira'),
           (('guestAuth', 'app', 'rest'), 'teamcity_guest'), (('app', 'rest'), 'teamcity'), (('_apis',), 'azure')]

REFUSALS = {
    'github': (401, {'message': 'Bad credentials', 'documentation_url': 'https://docs.github.com/rest'}),
    'gitlab': (401, {'message': '401 Unauthorized'}),
    'bitbucket': (401, {'errors': [{'context': None, 'message': 'Authentication failed. Please check your credentials and try again.',
                                    'exceptionName': 'com.atlassian.bitbucket.auth.IncorrectPasswordAuthenticationException'}]}),
    'azure': (401, {'message': 'TF400813: The user is not authorized to access this resource.', 'typeKey': 'UnauthorizedRequestException'}),
    'jira': (401, {'errorMessages': ['You are not authenticated. Authentication required to perform this operation.'], 'errors': {}}),
    'teamcity': (401, 'Authentication required\n'),
}


class Handler(BaseHTTPRequestHandler):
    server_version = 'hosting-stand-in/1.0'
    store = None
    pulls = None

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (time.strftime('%H:%M:%S'), fmt % args))

    def do_GET(self):
        self.handle_request('GET')

    def do_POST(self):
        self.handle_request(self.headers.get('X-HTTP-Method-Override', 'POST').upper())

    def do_PUT(self):
        self.handle_request('PUT')

    def do_PATCH(self):
        self.handle_request('PATCH')

    def do_DELETE(self):
        self.handle_request('DELETE')

    # request plumbing

    def read_body(self):
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            data = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        length = int(self.headers.get('Content-Length') or 0)
        return self.rfile.read(length) if length else b''

    def json_body(self):
        raw = self.body
        if not raw:
            return {}
        try:
            return json.loads(raw.decode('utf-8'))
        except ValueError:
            raise HttpError(400, {'message': 'Problems parsing JSON'})

    def send(self, status, body, headers=None):
        if isinstance(body, (bytes, str)):
            data = body if isinstance(body, bytes) else body.encode()
            content_type = 'text/plain; charset=utf-8'
        else:
            data = json.dumps(body).encode()
            content_type = 'application/json; charset=utf-8'
        self.send_response(status)
        headers = dict(headers or {})
        self.send_header('Content-Type', headers.pop('Content-Type', content_type))
        for key, value in headers.items():
            self.send_header(key, value)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if self.command != 'HEAD' and status != 204:
            self.wfile.write(data)

    def handle_request(self, method):
        self.body = self.read_body()
        raw_path, _, query = self.path.partition('?')
        self.query = urllib.parse.parse_qs(query, keep_blank_values=True)
        parts = [urllib.parse.unquote(p) for p in raw_path.split('/') if p]
        try:
            with self.store.lock:
                self.store.refresh()
            if parts and (parts[-1] in ('git-upload-pack', 'git-receive-pack') or parts[-2:] == ['info', 'refs']):
                return self.git_http(method, raw_path, query)
            if 'info' in parts and parts[parts.index('info') + 1:parts.index('info') + 2] == ['lfs']:
                with self.store.lock:
                    return self.lfs(method, parts)
            for i in range(len(parts)):
                for marker, kind in MARKERS:
                    if tuple(parts[i:i + len(marker)]) == marker:
                        self.prefix = parts[:i]
                        self.kind = kind
                        rest = parts[i + len(marker):]
                        with self.store.lock:
                            return getattr(self, kind)(method, rest)
            with self.store.lock:
                if self.new_pull_request_page(method, parts):
                    return
            raise HttpError(404, {'message': 'Not Found'})
        except HttpError as e:
            self.send(e.status, e.body, e.headers)
        except (ValueError, LookupError) as e:
            self.send(409 if isinstance(e, LookupError) else 422, {'message': str(e)})
        except Exception as e:  # noqa: BLE001 - the client sees the server's failure
            import traceback
            traceback.print_exc()
            self.send(500, {'message': 'Internal error: %s' % e})

    def base_url(self, *extra):
        host = self.headers.get('Host') or '%s:%d' % self.server.server_address[:2]
        return 'http://' + host + ''.join('/' + urllib.parse.quote(p) for p in list(self.prefix) + list(extra))

    def param(self, name, default=None):
        values = self.query.get(name)
        return values[0] if values else default

    def int_param(self, name, default):
        try:
            return int(self.param(name, default))
        except (TypeError, ValueError):
            return default

    # authentication

    def credentials(self):
        """The tokens the request offers: bearer and token headers, GitLab's PRIVATE-TOKEN, both parts of basic."""
        tokens, users = [], []
        auth = self.headers.get('Authorization', '')
        scheme, _, value = auth.partition(' ')
        if scheme.lower() in ('bearer', 'token'):
            tokens.append(value.strip())
        elif scheme.lower() == 'basic':
            try:
                user, _, password = base64.b64decode(value.strip()).decode('utf-8').partition(':')
            except ValueError:
                user, password = '', ''
            tokens += [password, user] if password else [user]
            users.append(user)
        if self.headers.get('PRIVATE-TOKEN'):
            tokens.append(self.headers['PRIVATE-TOKEN'])
        return tokens, users

    def signed_in(self):
        tokens, users = self.credentials()
        for token in tokens:
            user = self.store.user_by_token(token)
            if user:
                return user
        return None

    def require_user(self, refusal):
        user = self.signed_in()
        if user is None:
            status, body = REFUSALS[refusal]
            raise HttpError(status, body, {'WWW-Authenticate': 'Basic realm="hosting"'} if refusal == 'teamcity' else None)
        self.user = user
        return user

    # -----------------------------------------------------------------------------------------------------------
    # The web page on which a pull or merge request of a branch is created, as the program opens it in the browser:
    # GitHub's <repo>/compare/[<base>...]<head>, GitLab's <project>/-/merge_requests/new?merge_request[source_branch]=,
    # Bitbucket Server's projects/<key>/repos/<slug>/pull-requests?create&sourceBranch=, Azure DevOps'
    # <project>/_git/<repo>/pullrequestcreate?sourceRef=. GET shows the form, POST (the signed-in user) creates the request.

    def new_pull_request_page(self, method, parts):
        strip = lambda ref: ref[11:] if ref and ref.startswith('refs/heads/') else ref
        if parts[-3:] == ['-', 'merge_requests', 'new'] and len(parts) >= 5:
            owner, name, head, base = parts[-5], parts[-4], self.param('merge_request[source_branch]'), self.param('merge_request[target_branch]')
        elif len(parts) >= 4 and parts[-2] == 'compare':
            owner, name, (base, _, head) = parts[-4], parts[-3], parts[-1].rpartition('...')
        elif len(parts) >= 5 and parts[-5] == 'projects' and parts[-3] == 'repos' and parts[-1] == 'pull-requests' and 'create' in self.query:
            owner, name, head, base = parts[-4], parts[-2], strip(self.param('sourceBranch')), strip(self.param('targetBranch'))
        elif len(parts) >= 4 and parts[-3] == '_git' and parts[-1] == 'pullrequestcreate':
            owner, name, head, base = parts[-4], parts[-2], strip(self.param('sourceRef')), strip(self.param('targetRef'))
        else:
            return False
        repo = self.store.repo(owner, name)
        if repo is None or not head:
            raise HttpError(404, 'Repository or branch not found\n')
        form = dict(urllib.parse.parse_qsl(self.body.decode('utf-8'))) if method == 'POST' else {}
        base = form.get('target') or base or default_branch(repo)
        page = ('<html><body><h1>New pull request: %s into %s</h1>%%s<form method="post">'
                '<input name="title" value=""><textarea name="description"></textarea><input name="target" value="%s">'
                '<button type="submit">Create</button></form></body></html>' % (head, base, base))
        if method != 'POST':
            return self.send(200, (page % '').encode(), {'Content-Type': 'text/html; charset=utf-8'}) or True
        user = self.require_user('github')
        if not form.get('title', '').strip():
            return self.send(422, (page % '<p class="error">Title can\'t be blank</p>').encode(), {'Content-Type': 'text/html; charset=utf-8'}) or True
        pr = self.pulls.create(repo, repo, head, base, form['title'].strip(), form.get('description'), user)
        return self.send(201, ('<html><body>Created #%d %s</body></html>' % (pr['number'], pr['title'])).encode(),
                         {'Content-Type': 'text/html; charset=utf-8'}) or True

    # -----------------------------------------------------------------------------------------------------------
    # Git smart HTTP

    def git_http(self, method, raw_path, query):
        path = urllib.parse.unquote(raw_path)
        service = self.param('service') if path.endswith('/info/refs') else path.rsplit('/', 1)[1]
        repo_path = path[:-len('/info/refs')] if path.endswith('/info/refs') else path.rsplit('/', 1)[0]
        segments = [s for s in repo_path.split('/') if s]
        if len(segments) >= 3 and segments[-2] == '_git':
            owner, name = segments[-3], segments[-1]
        elif len(segments) >= 2:
            owner, name = segments[-2], segments[-1]
        else:
            raise HttpError(404, 'Repository not found\n')
        name = name[:-4] if name.endswith('.git') else name
        user = self.signed_in()
        pushing = service == 'git-receive-pack'
        if pushing and user is None:
            raise HttpError(401, 'Authentication required\n', {'WWW-Authenticate': 'Basic realm="hosting"'})
        with self.store.lock:
            repo = self.store.repo(owner, name)
            if repo is None and pushing and path.endswith('/info/refs'):
                repo = self.store.create_repo(owner, name)
        if repo is None:
            raise HttpError(404, 'Repository not found\n')
        env = dict(os.environ, GIT_PROJECT_ROOT=self.store.root, GIT_HTTP_EXPORT_ALL='1',
                   PATH_INFO='/%s/%s.git%s' % (repo['owner'], repo['name'], '/info/refs' if path.endswith('/info/refs') else '/' + service),
                   REQUEST_METHOD=method, QUERY_STRING=query, CONTENT_TYPE=self.headers.get('Content-Type', ''),
                   CONTENT_LENGTH=str(len(self.body)), REMOTE_ADDR=self.client_address[0], REMOTE_USER=user['login'] if user else '')
        if self.headers.get('Content-Encoding'):
            env['HTTP_CONTENT_ENCODING'] = self.headers['Content-Encoding']
        if self.headers.get('Git-Protocol'):
            env['GIT_PROTOCOL'] = self.headers['Git-Protocol']
        result = subprocess.run(['git', 'http-backend'], input=self.body, capture_output=True, env=env)
        head, _, data = result.stdout.partition(b'\r\n\r\n')
        if not _:
            head, _, data = result.stdout.partition(b'\n\n')
        status, headers = 200, {}
        for line in head.decode('latin-1').splitlines():
            key, _, value = line.partition(':')
            if key.lower() == 'status':
                status = int(value.strip().split()[0])
            elif key:
                headers[key.strip()] = value.strip()
        self.send_response(status)
        for key, value in headers.items():
            self.send_header(key, value)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        if pushing and method == 'POST':
            self.pulls.sync_repo(repo)

    # -----------------------------------------------------------------------------------------------------------
    # GitHub GraphQL

    def github_graphql(self, method, rest):
        self.require_user('github')
        request = self.json_body()
        document = request.get('query') or ''
        variables = request.get('variables') or {}
        match = re.match(r'\s*(query|mutation)\s+(\w+)', document)
        name = request.get('operationName') or (match.group(2) if match else None)
        operation = getattr(self, 'gql_' + (name or ''), None)
        if operation is None:
            return self.send(200, {'errors': [{'message': "Unknown operation '%s'" % name}]})
        try:
            data = operation(variables, document)
        except GraphQlError as e:
            return self.send(200, {'data': None, 'errors': [{'type': e.type, 'message': str(e), 'path': [e.path] if e.path else []}]})
        except (ValueError, LookupError) as e:
            return self.send(200, {'data': None, 'errors': [{'type': 'UNPROCESSABLE', 'message': str(e)}]})
        self.send(200, {'data': data})

    # objects

    def gh_user(self, login):
        user = self.store.user(login)
        if user is None:
            return {'id': 'U_' + login, 'login': login}
        return {'id': 'U_%d' % user['id'], 'login': user['login'], 'name': user.get('name', user['login'])}

    def gh_repo_ref(self, repo):
        return {'owner': {'login': repo['owner']}, 'name': repo['name'], 'url': self.base_url(repo['owner'], repo['name']),
                'sshUrl': 'git@%s:%s/%s.git' % ((self.headers.get('Host') or 'localhost').split(':')[0], repo['owner'], repo['name'])}

    def gh_repo(self, repo):
        parent = self.store.parent_of(repo)
        branch = default_branch(repo)
        return dict(self.gh_repo_ref(repo), id='R_%d' % repo['id'], hasIssuesEnabled=True,
                    parent={'name': parent['name'], 'owner': {'login': parent['owner']}} if parent else None,
                    defaultBranchRef={'name': branch} if branch else None)

    def gh_pull(self, pr, first=100):
        head, base = self.pulls.shas(pr)
        repo, head_repo = self.pulls.repo_of(pr), self.pulls.head_repo_of(pr)
        mergeable = self.pulls.mergeable(pr)
        reviews = self.store.records('reviews', pull=pr['id'])
        reviewed = {r['author'] for r in reviews if r['state'] != 'PENDING'}
        return {'__typename': 'PullRequest', 'id': 'PR_%d' % pr['id'], 'number': pr['number'], 'title': pr['title'], 'body': pr['body'],
                'updatedAt': iso(pr['updated']), 'isDraft': pr.get('draft', False),
                'url': self.base_url(repo['owner'], repo['name'], 'pull', str(pr['number'])),
                'state': pr['state'].upper(), 'mergeable': 'UNKNOWN' if mergeable is None else 'MERGEABLE' if mergeable else 'CONFLICTING',
                'viewerDidAuthor': pr['author'] == self.user['login'], 'author': self.gh_user(pr['author']),
                'baseRefName': pr['base'], 'headRefName': pr['head'], 'headRefOid': head, 'baseRefOid': base,
                'baseRepository': self.gh_repo_ref(repo), 'headRepository': self.gh_repo_ref(head_repo) if head_repo else None,
                'repository': self.gh_repo_ref(repo),
                'assignees': {'nodes': [self.gh_user(a) for a in pr.get('assignees', [])[:first]]},
                'reviewRequests': {'nodes': [{'requestedReviewer': self.gh_user(r)} for r in pr.get('reviewers', []) if r not in reviewed][:first]},
                'reviews': {'nodes': [{'state': r['state'], 'viewerDidAuthor': r['author'] == self.user['login']}
                                      for r in reviews if r['state'] != 'PENDING'][:first]}}

    def gh_issue_comment(self, comment):
        return {'__typename': 'IssueComment', 'id': 'IC_%d' % comment['id'], 'databaseId': comment['id'], 'updatedAt': iso(comment['updated']),
                'body': comment['body'], 'author': dict(self.gh_user(comment['author']), __typename='User')}

    def gh_review_comment(self, comment):
        review = self.store.record('reviews', comment.get('review')) if comment.get('review') else None
        return {'__typename': 'PullRequestReviewComment', 'id': 'PRRC_%d' % comment['id'], 'databaseId': comment['id'],
                'updatedAt': iso(comment['updated']), 'body': comment['body'], 'path': comment['path'], 'position': comment['line'],
                'state': 'PENDING' if review and review['state'] == 'PENDING' else 'SUBMITTED',
                'pullRequestReview': {'id': 'PRR_%d' % review['id']} if review else None, 'author': self.gh_user(comment['author'])}

    def gh_issue(self, issue):
        return {'__typename': 'Issue', 'id': 'I_%d' % issue['id'], 'number': issue['number'], 'title': issue['title'],
                'state': issue.get('state', 'open').upper()}

    def gh_node(self, node_id):
        kind, _, number = (node_id or '').partition('_')
        record = None
        if number.isdigit():
            number = int(number)
            kinds = {'PR': 'pulls', 'IC': 'comments', 'PRRC': 'comments', 'PRR': 'reviews', 'I': 'issues'}
            if kind in kinds:
                record = self.store.record(kinds[kind], number)
            elif kind == 'R':
                repo = self.store.repo_by_id(number)
                return ('Repository', repo) if repo else (None, None)
            elif kind == 'U':
                user = self.store.user_by_id(number)
                return ('User', user) if user else (None, None)
            if record is not None and not record.get('deleted'):
                names = {'PR': 'PullRequest', 'IC': 'IssueComment', 'PRRC': 'PullRequestReviewComment', 'PRR': 'PullRequestReview', 'I': 'Issue'}
                return names[kind], record
        return None, None

    def node_of(self, node_id, typename, path):
        kind, record = self.gh_node(node_id)
        if kind != typename:
            raise GraphQlError("Could not resolve to a node with the global id of '%s'." % node_id, path)
        return record

    def gh_repository(self, variables, path='repository'):
        repo = self.store.repo(variables.get('owner', ''), variables.get('name', ''))
        if repo is None:
            raise GraphQlError("Could not resolve to a Repository with the name '%s/%s'." % (variables.get('owner'), variables.get('name')), path)
        return repo

    @staticmethod
    def page(items, first, after):
        start = int(after) if after and str(after).isdigit() else 0
        first = int(first or 100)
        chunk = items[start:start + first]
        more = start + first < len(items)
        return chunk, {'hasNextPage': more, 'endCursor': str(start + len(chunk)) if chunk else after}

    def gh_connection(self, items, first, after, convert):
        chunk, info = self.page(items, first, after)
        return {'nodes': [convert(item) for item in chunk], 'pageInfo': info}

    # operations

    def gql_Viewer(self, v, doc):
        return {'viewer': self.gh_user(self.user['login'])}

    def gql_UserLogin(self, v, doc):
        return {'viewer': {'login': self.user['login']}}

    def gql_RepositoryInfo(self, v, doc):
        return {'repository': self.gh_repo(self.gh_repository(v))}

    def gql_RepositoryId(self, v, doc):
        return {'repository': {'id': 'R_%d' % self.gh_repository(v)['id']}}

    def gql_CheckNode(self, v, doc):
        kind, _ = self.gh_node(v.get('id'))
        return {'node': {'__typename': kind} if kind else None}

    def gql_ReadPullRequest(self, v, doc):
        kind, record = self.gh_node(v.get('id'))
        return {'node': self.gh_pull(record, v.get('max', 100)) if kind == 'PullRequest' else None}

    def gql_ReadPullRequestReviewComment(self, v, doc):
        kind, record = self.gh_node(v.get('id'))
        return {'node': self.gh_review_comment(record) if kind == 'PullRequestReviewComment' else None}

    def gql_CreatePullRequest(self, v, doc):
        repo = self.store.repo_by_id(int(str(v.get('repositoryId', '')).partition('_')[2] or 0))
        if repo is None:
            raise GraphQlError("Could not resolve to a node with the global id of '%s'." % v.get('repositoryId'), 'createPullRequest')
        head = v.get('head', '')
        head_repo = repo
        if ':' in head:
            owner, head = head.split(':', 1)
            head_repo = self.store.repo(owner, repo['name'])
        pr = self.pulls.create(repo, head_repo, head, v.get('base', ''), v.get('title'), v.get('body'), self.user, v.get('draft', False))
        return {'createPullRequest': {'pullRequest': self.gh_pull(pr, v.get('max', 100))}}

    def gql_ClosePullRequest(self, v, doc):
        pr = self.node_of(v.get('id'), 'PullRequest', 'closePullRequest')
        if pr['state'] == 'open':
            self.pulls.close(pr)
        return {'closePullRequest': {'pullRequest': self.gh_pull(pr, v.get('max', 100))}}

    def gql_MergePullRequest(self, v, doc):
        pr = self.node_of(v.get('id'), 'PullRequest', 'mergePullRequest')
        if pr['state'] != 'open':
            raise GraphQlError('Pull request is not open.', 'mergePullRequest', 'UNPROCESSABLE')
        method = (v.get('method') or 'MERGE').lower()
        headline = v.get('headline') or ('Merge pull request #%d from %s' % (pr['number'], pr['head']) if method == 'merge' else
                                         '%s (#%d)' % (pr['title'], pr['number']))
        message = headline + ('\n\n' + v['body'] if v.get('body') else '')
        try:
            self.pulls.merge(pr, self.user, method, message)
        except ValueError as e:
            raise GraphQlError(str(e), 'mergePullRequest', 'UNPROCESSABLE')
        return {'mergePullRequest': {'pullRequest': self.gh_pull(pr, v.get('max', 100))}}

    def gql_ApprovePullRequest(self, v, doc):
        pr = self.node_of(v.get('id'), 'PullRequest', 'addPullRequestReview')
        state = {'APPROVE': 'APPROVED', 'REQUEST_CHANGES': 'CHANGES_REQUESTED', 'COMMENT': 'COMMENTED'}.get(v.get('event'), 'PENDING')
        self.store.add('reviews', {'pull': pr['id'], 'author': self.user['login'], 'state': state, 'commit': v.get('commit')})
        pr['updated'] = time.time()
        self.store.save()
        return {'addPullRequestReview': {'pullRequestReview': {'pullRequest': self.gh_pull(pr, v.get('max', 100))}}}

    def gql_SubmitPullRequestReview(self, v, doc):
        review = self.node_of(v.get('id'), 'PullRequestReview', 'submitPullRequestReview')
        review['state'] = {'APPROVE': 'APPROVED', 'REQUEST_CHANGES': 'CHANGES_REQUESTED', 'COMMENT': 'COMMENTED'}.get(v.get('event'), review['state'])
        self.store.save()
        return {'submitPullRequestReview': {'pullRequestReview': {'state': review['state']}}}

    def gql_AddComment(self, v, doc):
        kind, record = self.gh_node(v.get('id'))
        if kind != 'PullRequest':
            raise GraphQlError("Could not resolve to a node with the global id of '%s'." % v.get('id'), 'addComment')
        comment = self.pulls.comment(record, self.user, v.get('body', ''))
        return {'addComment': {'commentEdge': {'node': self.gh_issue_comment(comment)}}}

    def gql_AddPullRequestReviewThread(self, v, doc):
        pr = self.node_of(v.get('id'), 'PullRequest', 'addPullRequestReviewThread')
        review = self.store.add('reviews', {'pull': pr['id'], 'author': self.user['login'], 'state': 'COMMENTED'})
        comment = self.pulls.comment(pr, self.user, v.get('body', ''), path=v.get('path'), line=v.get('line'), review=review['id'])
        return {'addPullRequestReviewThread': {'thread': {'comments': {'nodes': [self.gh_review_comment(comment)]}}}}

    def gql_UpdateIssueComment(self, v, doc):
        comment = self.node_of(v.get('id'), 'IssueComment', 'updateIssueComment')
        comment.update(body=v.get('body', ''), updated=time.time())
        self.store.save()
        return {'updateIssueComment': {'issueComment': self.gh_issue_comment(comment)}}

    def gql_UpdatePullRequestReviewComment(self, v, doc):
        comment = self.node_of(v.get('id'), 'PullRequestReviewComment', 'updatePullRequestReviewComment')
        comment.update(body=v.get('body', ''), updated=time.time())
        self.store.save()
        return {'updatePullRequestReviewComment': {'pullRequestReviewComment': self.gh_review_comment(comment)}}

    def gql_DeleteIssueComment(self, v, doc):
        self.node_of(v.get('id'), 'IssueComment', 'deleteIssueComment')['deleted'] = True
        self.store.save()
        return {'deleteIssueComment': {'clientMutationId': None}}

    def gql_DeletePullRequestReviewComment(self, v, doc):
        self.node_of(v.get('id'), 'PullRequestReviewComment', 'deletePullRequestReviewComment')['deleted'] = True
        self.store.save()
        return {'deletePullRequestReviewComment': {'clientMutationId': None}}

    def gql_PullRequestComments(self, v, doc):
        kind, pr = self.gh_node(v.get('id'))
        if kind != 'PullRequest':
            return {'node': None}
        comments = [c for c in self.pulls.comments(pr) if not c.get('path')]
        return {'node': {'comments': self.gh_connection(comments, v.get('first'), v.get('after'), self.gh_issue_comment)}}

    def gql_PullRequestReviewComments(self, v, doc):
        kind, pr = self.gh_node(v.get('id'))
        if kind != 'PullRequest':
            return {'node': None}
        comments = [c for c in self.pulls.comments(pr) if c.get('path')]
        threads = sorted({c['thread'] for c in comments})
        return {'node': {'reviewThreads': self.gh_connection(threads, v.get('first'), v.get('after'), lambda t: {
            'comments': {'nodes': [self.gh_review_comment(c) for c in comments if c['thread'] == t][:100]}})}}

    def gql_RepositoryCollaborators(self, v, doc):
        self.gh_repository(v)
        return {'repository': {'collaborators': self.gh_connection(self.store.users(), 100, v.get('after'), lambda u: self.gh_user(u['login']))}}

    def visible_repos(self, doc, owner=None):
        repos = [r for r in self.store.repos() if owner is None or r['owner'].lower() == owner.lower()]
        if re.search(r'isFork:\s*false', doc):
            repos = [r for r in repos if self.store.parent_of(r) is None]
        return repos

    def gql_ViewerRepositories(self, v, doc):
        repos = self.visible_repos(doc)
        if 'ORGANIZATION_MEMBER' not in doc:
            repos = [r for r in repos if self.store.user(r['owner']) is not None]
        return {'viewer': {'repositories': self.gh_connection(repos, v.get('first'), v.get('after'), self.gh_repo)}}

    def organizations(self):
        return [o for o in self.store.owners() if self.store.user(o) is None]

    def gql_ViewerOrganizations(self, v, doc):
        return {'viewer': {'organizations': self.gh_connection(self.organizations(), v.get('first'), v.get('after'), lambda o: {'login': o})}}

    def gql_OrganizationRepositories(self, v, doc):
        login = v.get('login', '')
        if login.lower() not in [o.lower() for o in self.organizations()]:
            raise GraphQlError("Could not resolve to an Organization with the login of '%s'." % login, 'organization')
        return {'organization': {'repositories': self.gh_connection(self.visible_repos(doc, login), v.get('first'), v.get('after'), self.gh_repo)}}

    def gql_CheckOrganization(self, v, doc):
        login = v.get('login', '')
        if login.lower() not in [o.lower() for o in self.organizations()]:
            raise GraphQlError("Could not resolve to an Organization with the login of '%s'." % login, 'organization')
        return {'organization': {'id': 'O_' + login}}

    def gql_AccountType(self, v, doc):
        login = v.get('login', '')
        if self.store.user(login):
            return {'repositoryOwner': {'__typename': 'User'}}
        if login.lower() in [o.lower() for o in self.organizations()]:
            return {'repositoryOwner': {'__typename': 'Organization'}}
        return {'repositoryOwner': None}

    def gql_Issues(self, v, doc):
        repo = self.gh_repository(v)
        issues = sorted((i for i in self.store.records('issues', repo=repo['key']) if i.get('state', 'open') == 'open'),
                        key=lambda i: i.get('updated', i['created']), reverse=True)
        return {'repository': {'issues': self.gh_connection(issues, v.get('first'), v.get('after'), self.gh_issue)}}

    def gql_SearchPullRequests(self, v, doc):
        terms = v.get('query', '').split()
        repos = [t[5:].lower() for t in terms if t.startswith('repo:')]
        items = []
        for pr in sorted(self.store.state['pulls'], key=lambda p: p['updated'], reverse=True):
            if repos and pr['repo'].lower() not in repos:
                continue
            if not all(self.search_matches(pr, term) for term in terms):
                continue
            items.append(pr)
        if 'is:pr' not in terms:
            items += [i for i in self.store.state['issues'] if not repos or i['repo'].lower() in repos]
        return {'search': self.gh_connection(items, v.get('max'), v.get('after'),
                                          lambda item: self.gh_pull(item, v.get('max', 100)) if 'head' in item else self.gh_issue(item))}

    def search_matches(self, pr, term):
        key, _, value = term.partition(':')
        value_l = value.lower()
        involved = {pr['author'], *pr.get('reviewers', []), *pr.get('assignees', []),
                    *(c['author'] for c in self.pulls.comments(pr)), *(r['author'] for r in self.store.records('reviews', pull=pr['id']))}
        checks = {
            'is': lambda: value_l in ('pr', 'pull-request') or value_l == pr['state'] or (value_l == 'draft' and pr.get('draft')),
            'state': lambda: value_l == pr['state'],
            'author': lambda: pr['author'].lower() == value_l,
            'assignee': lambda: value_l in [a.lower() for a in pr.get('assignees', [])],
            'review-requested': lambda: value_l in [r.lower() for r in pr.get('reviewers', [])],
            'involves': lambda: value_l in [i.lower() for i in involved],
            'no': lambda: not pr.get(value_l + 's') if value_l in ('assignee', 'reviewer') else True,
            'draft': lambda: bool(pr.get('draft')) == (value_l == 'true'),
            'base': lambda: pr['base'] == value,
            'head': lambda: pr['head'] == value,
        }
        return checks[key]() if key in checks else True

    # -----------------------------------------------------------------------------------------------------------
    # GitHub REST (Actions)

    def github(self, method, rest):
        self.require_user('github')
        if method == 'GET' and rest[:1] == ['user'] and len(rest) == 1:
            user = self.user
            return self.send(200, {'login': user['login'], 'id': user['id'], 'node_id': 'U_%d' % user['id'], 'type': 'User',
                                   'name': user.get('name', user['login']), 'email': user.get('email')})
        if method == 'GET' and len(rest) >= 5 and rest[0] == 'repos' and rest[3:5] == ['actions', 'workflows']:
            repo = self.store.repo(rest[1], rest[2])
            if repo is None:
                raise HttpError(404, {'message': 'Not Found', 'documentation_url': 'https://docs.github.com/rest'})
            builds = self.store.records('builds', repo=repo['key'])
            workflows = {}
            for build in builds:
                workflows.setdefault(build.get('name', 'build'), zlib.crc32((repo['key'] + '/' + build.get('name', 'build')).encode()))
            if len(rest) == 5:
                items = [{'id': wid, 'node_id': 'W_%d' % wid, 'name': name, 'path': '.github/workflows/%s.yml' % re.sub(r'\W+', '-', name).lower(),
                          'state': 'active'} for name, wid in sorted(workflows.items())]
                return self.send(200, {'total_count': len(items), 'workflows': items})
            if len(rest) == 7 and rest[6] == 'runs':
                names = [name for name, wid in workflows.items() if str(wid) == rest[5]]
                if not names:
                    raise HttpError(404, {'message': 'Not Found', 'documentation_url': 'https://docs.github.com/rest'})
                branch = self.param('branch')
                runs = [b for b in builds if b.get('name', 'build') == names[0] and (branch is None or b.get('branch') == branch)]
                runs.sort(key=lambda b: b['id'], reverse=True)
                runs = runs[:self.int_param('per_page', 30)]
                return self.send(200, {'total_count': len(runs), 'workflow_runs': [self.gh_run(repo, b) for b in runs]})
        raise HttpError(404, {'message': 'Not Found', 'documentation_url': 'https://docs.github.com/rest'})

    def gh_run(self, repo, build):
        state = build.get('state', 'finished')
        return {'id': build['id'], 'name': build.get('name', 'build'), 'run_number': build['number'], 'head_sha': build.get('sha'),
                'head_branch': build.get('branch'), 'event': build.get('event', 'push'),
                'status': {'queued': 'queued', 'running': 'in_progress'}.get(state, 'completed'),
                'conclusion': build.get('result', 'success') if state == 'finished' else None,
                'created_at': iso(build['created']), 'updated_at': iso(build.get('finished', build['created'])),
                'html_url': self.base_url(repo['owner'], repo['name'], 'actions', 'runs', str(build['id']))}

    # -----------------------------------------------------------------------------------------------------------
    # GitLab

    def gl_user(self, login):
        user = self.store.user(login) or {'login': login, 'id': 0}
        return {'id': user['id'], 'username': user['login'], 'name': user.get('name', user['login']), 'state': 'active',
                'web_url': self.base_url(user['login'])}

    def gl_project(self, repo):
        parent = self.store.parent_of(repo)
        project = {'id': repo['id'], 'name': repo['name'], 'path': repo['name'], 'path_with_namespace': repo['key'],
                   'name_with_namespace': repo['owner'] + ' / ' + repo['name'],
                   'namespace': {'name': repo['owner'], 'path': repo['owner'], 'full_path': repo['owner'],
                                 'kind': 'user' if self.store.user(repo['owner']) else 'group'},
                   'http_url_to_repo': self.base_url(repo['owner'], repo['name'] + '.git'),
                   'ssh_url_to_repo': 'git@%s:%s.git' % ((self.headers.get('Host') or 'localhost').split(':')[0], repo['key']),
                   'web_url': self.base_url(repo['owner'], repo['name']), 'default_branch': default_branch(repo), 'issues_enabled': True,
                   'merge_requests_enabled': True, 'visibility': 'private'}
        if parent:
            project['forked_from_project'] = {'id': parent['id'], 'name': parent['name'], 'path_with_namespace': parent['key']}
        return project

    def gl_mr(self, pr):
        head, base = self.pulls.shas(pr)
        repo, head_repo = self.pulls.repo_of(pr), self.pulls.head_repo_of(pr)
        mergeable = self.pulls.mergeable(pr)
        state = {'open': 'opened'}.get(pr['state'], pr['state'])
        merge_base = git(repo['path'], 'merge-base', base, head, check=False).stdout.decode().strip() if head and base else None
        return {'id': pr['id'], 'iid': pr['number'], 'project_id': repo['id'], 'target_project_id': repo['id'],
                'source_project_id': head_repo['id'] if head_repo else 0, 'title': pr['title'], 'description': pr['body'],
                'state': state, 'created_at': iso(pr['created'], True), 'updated_at': iso(pr['updated'], True),
                'merged_at': iso(pr['closed'], True) if pr['state'] == 'merged' else None,
                'closed_at': iso(pr['closed'], True) if pr['state'] == 'closed' else None,
                'author': self.gl_user(pr['author']), 'source_branch': pr['head'], 'target_branch': pr['base'], 'sha': head,
                'merge_commit_sha': pr.get('merge_sha'), 'draft': pr.get('draft', False),
                'reviewers': [self.gl_user(r) for r in pr.get('reviewers', [])], 'assignees': [self.gl_user(a) for a in pr.get('assignees', [])],
                'merge_status': 'unchecked' if mergeable is None else 'can_be_merged' if mergeable else 'cannot_be_merged',
                'detailed_merge_status': 'not_open' if state != 'opened' else 'conflict' if mergeable is False else 'mergeable',
                'web_url': self.base_url(repo['owner'], repo['name'], '-', 'merge_requests', str(pr['number'])),
                'diff_refs': {'base_sha': merge_base or base, 'head_sha': head, 'start_sha': base}}

    def gl_note(self, comment):
        note = {'id': comment['id'], 'type': 'DiffNote' if comment.get('path') else 'DiscussionNote', 'body': comment['body'],
                'author': self.gl_user(comment['author']), 'created_at': iso(comment['created'], True), 'updated_at': iso(comment['updated'], True),
                'system': False, 'resolvable': True, 'resolved': False, 'noteable_type': 'MergeRequest'}
        if comment.get('path'):
            note['position'] = {'base_sha': comment.get('base_sha'), 'start_sha': comment.get('base_sha'), 'head_sha': comment.get('commit'),
                                'position_type': 'text', 'old_path': comment.get('old_path', comment['path']), 'new_path': comment['path'],
                                'old_line': comment['line'] if comment.get('side') == 'old' else None,
                                'new_line': comment['line'] if comment.get('side') != 'old' else None}
        return note

    def gl_paged(self, items, convert):
        per_page = max(1, min(self.int_param('per_page', 20), 100))
        page = max(1, self.int_param('page', 1))
        chunk = items[(page - 1) * per_page:page * per_page]
        more = page * per_page < len(items)
        self.send(200, [convert(item) for item in chunk], {'X-Page': str(page), 'X-Per-Page': str(per_page), 'X-Total': str(len(items)),
                                                           'X-Next-Page': str(page + 1) if more else ''})

    def gl_find_project(self, ref):
        repo = self.store.repo_by_id(int(ref)) if ref.isdigit() else self.store.repo_by_key(ref)
        if repo is None:
            raise HttpError(404, {'message': '404 Project Not Found'})
        return repo

    def gitlab(self, method, rest):
        user = self.require_user('gitlab')
        if rest == ['user'] and method == 'GET':
            return self.send(200, dict(self.gl_user(user['login']), email=user.get('email', user['login'] + '@localhost')))
        if rest == ['users'] and method == 'GET':
            found = self.store.user(self.param('username'))
            return self.send(200, [self.gl_user(found['login'])] if found else [])
        if rest == ['projects'] and method == 'GET':
            repos = self.store.repos()
            if self.param('starred') == 'true':
                starred = self.store.state['users'].get(user['login'], {}).get('starred', [])
                repos = [r for r in repos if r['key'] in starred]
            return self.gl_paged(repos, self.gl_project)
        if len(rest) < 2 or rest[0] != 'projects':
            raise HttpError(404, {'message': '404 Not Found'})
        repo = self.gl_find_project(rest[1])
        sub = rest[2:]
        if not sub and method == 'GET':
            return self.send(200, self.gl_project(repo))
        if sub == ['members', 'all'] and method == 'GET':
            return self.gl_paged(self.store.users(), lambda u: dict(self.gl_user(u['login']), access_level=30))
        if sub == ['protected_branches'] and method == 'GET':
            protected = [b for b in [default_branch(repo)] if b]
            return self.gl_paged(protected, lambda b: {'id': zlib.crc32(b.encode()), 'name': b})
        if sub == ['issues'] and method == 'GET':
            issues = self.store.records('issues', repo=repo['key'])
            return self.send(200, [{'id': i['id'], 'iid': i['number'], 'project_id': repo['id'], 'title': i['title'],
                                    'state': 'opened' if i.get('state', 'open') == 'open' else 'closed',
                                    'web_url': self.base_url(repo['owner'], repo['name'], '-', 'issues', str(i['number']))} for i in issues])
        if sub == ['pipelines'] and method == 'GET':
            return self.gl_pipelines(repo)
        if sub[:1] == ['merge_requests']:
            return self.gl_merge_requests(method, repo, sub[1:])
        raise HttpError(404, {'message': '404 Not Found'})

    def gl_pipelines(self, repo):
        ref, sha = self.param('ref'), self.param('sha')
        builds = [b for b in self.store.records('builds', repo=repo['key'])
                  if (ref is None or b.get('branch') == ref) and (sha is None or b.get('sha') == sha)]
        builds.sort(key=lambda b: b['id'], reverse=True)
        builds = builds[:self.int_param('per_page', 20)]
        status = {'queued': 'pending', 'running': 'running'}
        result = {'success': 'success', 'failure': 'failed', 'canceled': 'canceled'}
        self.send(200, [{'id': b['id'], 'iid': b['number'], 'project_id': repo['id'], 'name': b.get('name'), 'sha': b.get('sha'),
                         'ref': b.get('branch'), 'status': status.get(b.get('state')) or result.get(b.get('result', 'success'), 'failed'),
                         'source': b.get('event', 'push'), 'created_at': iso(b['created'], True),
                         'updated_at': iso(b.get('finished', b['created']), True),
                         'web_url': self.base_url(repo['owner'], repo['name'], '-', 'pipelines', str(b['id']))} for b in builds])

    def gl_mr_of(self, repo, iid):
        found = [p for p in self.store.records('pulls', repo=repo['key']) if str(p['number']) == iid]
        if not found:
            raise HttpError(404, {'message': '404 Not found'})
        return found[0]

    def gl_merge_requests(self, method, repo, sub):
        if not sub and method == 'GET':
            state = self.param('state', 'all')
            states = {'opened': ['open'], 'closed': ['closed'], 'merged': ['merged']}.get(state, ['open', 'closed', 'merged'])
            prs = [p for p in self.store.records('pulls', repo=repo['key']) if p['state'] in states]
            prs.sort(key=lambda p: p['created'], reverse=True)
            return self.gl_paged(prs, self.gl_mr)
        if not sub and method == 'POST':
            body = self.json_body()
            target = self.store.repo_by_id(int(body['target_project_id'])) if body.get('target_project_id') else repo
            if target is None:
                raise HttpError(404, {'message': '404 Project Not Found'})
            reviewers = [u['login'] for u in self.store.users() if u['id'] in (body.get('reviewer_ids') or [])]
            assignee = self.store.user_by_id(body.get('assignee_id'))
            try:
                pr = self.pulls.create(target, repo, body.get('source_branch', ''), body.get('target_branch', ''), body.get('title'),
                                       body.get('description'), self.user, reviewers=reviewers, assignees=[assignee['login']] if assignee else [])
            except LookupError as e:
                raise HttpError(409, {'message': [str(e)]})
            except ValueError as e:
                raise HttpError(422, {'message': [str(e)]})
            return self.send(201, self.gl_mr(pr))
        pr = self.gl_mr_of(repo, sub[0])
        action = sub[1:]
        if not action and method == 'GET':
            return self.send(200, self.gl_mr(pr))
        if not action and method == 'PUT':
            body = self.json_body()
            if body.get('state_event') == 'close' and pr['state'] == 'open':
                self.pulls.close(pr)
            elif body.get('state_event') == 'reopen' and pr['state'] == 'closed':
                pr['state'] = 'open'
                self.pulls.sync_refs(pr)
            for key, field in (('title', 'title'), ('description', 'body'), ('target_branch', 'base')):
                if key in body:
                    pr[field] = body[key]
            pr['updated'] = time.time()
            self.store.save()
            return self.send(200, self.gl_mr(pr))
        if action == ['merge'] and method == 'PUT':
            body = self.json_body()
            if pr['state'] != 'open':
                raise HttpError(405, {'message': '405 Method Not Allowed'})
            head, _ = self.pulls.shas(pr)
            if body.get('sha') and body['sha'] != head:
                raise HttpError(409, {'message': 'SHA does not match HEAD of source branch: %s' % head})
            try:
                self.pulls.merge(pr, self.user, 'squash' if body.get('squash') else 'merge', body.get('merge_commit_message') or body.get('commit_message'))
            except ValueError as e:
                raise HttpError(405, {'message': str(e)})
            if body.get('should_remove_source_branch'):
                git(self.pulls.head_repo_of(pr)['path'], 'update-ref', '-d', 'refs/heads/' + pr['head'])
            return self.send(200, self.gl_mr(pr))
        if action == ['approve'] and method == 'POST':
            body = self.json_body()
            head, _ = self.pulls.shas(pr)
            if pr['state'] != 'open':
                raise HttpError(406, {'message': '406 Not acceptable'})
            if body.get('sha') and body['sha'] != head:
                raise HttpError(409, {'message': 'SHA does not match HEAD of source branch: %s' % head})
            if any(r['author'] == self.user['login'] for r in self.store.records('reviews', pull=pr['id'], state='APPROVED')):
                raise HttpError(401, {'message': '401 Unauthorized'})
            self.store.add('reviews', {'pull': pr['id'], 'author': self.user['login'], 'state': 'APPROVED', 'commit': head})
            self.store.save()
            return self.send(201, {'id': pr['id'], 'iid': pr['number'], 'approved_by': [{'user': self.gl_user(self.user['login'])}]})
        if action == ['discussions'] and method == 'GET':
            comments = self.pulls.comments(pr)
            threads = sorted({c['thread'] for c in comments})
            return self.gl_paged(threads, lambda t: {'id': 'd%08x' % t, 'individual_note': False,
                                                     'notes': [self.gl_note(c) for c in comments if c['thread'] == t]})
        if action == ['discussions'] and method == 'POST':
            body = self.json_body()
            position = body.get('position') or {}
            side = 'new' if position.get('new_line') is not None else 'old'
            comment = self.pulls.comment(pr, self.user, body.get('body', ''), path=position.get('new_path') or position.get('old_path'),
                                         line=position.get('new_line') if side == 'new' else position.get('old_line'), side=side,
                                         commit=position.get('head_sha'))
            comment['base_sha'] = position.get('base_sha')
            self.store.save()
            return self.send(201, {'id': 'd%08x' % comment['thread'], 'individual_note': False, 'notes': [self.gl_note(comment)]})
        if len(action) == 3 and action[0] == 'discussions' and action[2] == 'notes' and method == 'POST':
            thread = [c for c in self.pulls.comments(pr) if 'd%08x' % c['thread'] == action[1]]
            if not thread:
                raise HttpError(404, {'message': '404 Not found'})
            first = thread[0]
            comment = self.pulls.comment(pr, self.user, self.json_body().get('body', ''), path=first.get('path'), line=first.get('line'),
                                         side=first.get('side'), parent=first['id'], thread=first['thread'], commit=first.get('commit'))
            return self.send(201, self.gl_note(comment))
        if len(action) == 2 and action[0] == 'notes':
            comment = next((c for c in self.pulls.comments(pr) if str(c['id']) == action[1]), None)
            if comment is None:
                raise HttpError(404, {'message': '404 Not found'})
            if comment['author'] != self.user['login']:
                raise HttpError(403, {'message': '403 Forbidden'})
            if method == 'PUT':
                comment.update(body=self.json_body().get('body', comment['body']), updated=time.time())
                self.store.save()
                return self.send(200, self.gl_note(comment))
            if method == 'DELETE':
                comment['deleted'] = True
                self.store.save()
                return self.send(204, b'')
        raise HttpError(404, {'message': '404 Not Found'})

    # -----------------------------------------------------------------------------------------------------------
    # Bitbucket Server

    def bb_user(self, login):
        user = self.store.user(login) or {'login': login, 'id': 0}
        return {'id': user['id'], 'name': user['login'], 'slug': user['login'].lower(), 'displayName': user.get('name', user['login']),
                'emailAddress': user.get('email', user['login'] + '@localhost'), 'active': True, 'type': 'NORMAL'}

    def bb_project(self, key):
        user = self.store.user(key[1:]) if key.startswith('~') else None
        return {'key': key.upper() if not user else key, 'id': zlib.crc32(key.lower().encode()) & 0x7fffffff, 'name': key,
                'type': 'PERSONAL' if user else 'NORMAL'}

    def bb_repo(self, repo):
        parent = self.store.parent_of(repo)
        url = self.base_url('scm', repo['owner'].lower(), repo['name'] + '.git')
        result = {'slug': repo['name'], 'id': repo['id'], 'name': repo['name'], 'scmId': 'git', 'state': 'AVAILABLE', 'forkable': True,
                  'project': self.bb_project(repo['owner']), 'public': False,
                  'links': {'clone': [{'href': url, 'name': 'http'},
                                      {'href': 'ssh://git@%s/%s.git' % ((self.headers.get('Host') or 'localhost').split(':')[0], repo['key'].lower()),
                                       'name': 'ssh'}],
                            'self': [{'href': self.base_url('projects', repo['owner'], 'repos', repo['name'], 'browse')}]}}
        if parent:
            result['origin'] = self.bb_repo(parent)
        return result

    def bb_ref(self, repo, branch, sha):
        return {'id': 'refs/heads/' + branch, 'displayId': branch, 'latestCommit': sha, 'repository': self.bb_repo(repo)}

    def bb_pr(self, pr):
        head, base = self.pulls.shas(pr)
        repo, head_repo = self.pulls.repo_of(pr), self.pulls.head_repo_of(pr)
        approved = {r['author'] for r in self.store.records('reviews', pull=pr['id'], state='APPROVED')}
        return {'id': pr['number'], 'version': pr.get('version', 0), 'title': pr['title'], 'description': pr['body'],
                'state': {'open': 'OPEN', 'closed': 'DECLINED', 'merged': 'MERGED'}[pr['state']], 'open': pr['state'] == 'open',
                'closed': pr['state'] != 'open', 'createdDate': int(pr['created'] * 1000), 'updatedDate': int(pr['updated'] * 1000),
                'fromRef': self.bb_ref(head_repo or repo, pr['head'], head), 'toRef': self.bb_ref(repo, pr['base'], base), 'locked': False,
                'author': {'user': self.bb_user(pr['author']), 'role': 'AUTHOR', 'approved': False, 'status': 'UNAPPROVED'},
                'reviewers': [{'user': self.bb_user(r), 'role': 'REVIEWER', 'approved': r in approved,
                               'status': 'APPROVED' if r in approved else 'UNAPPROVED'} for r in pr.get('reviewers', [])],
                'participants': [],
                'links': {'self': [{'href': self.base_url('projects', repo['owner'], 'repos', repo['name'], 'pull-requests', str(pr['number']))}]}}

    def bb_comment(self, comment, children):
        result = {'id': comment['id'], 'version': comment.get('version', 0), 'text': comment['body'], 'author': self.bb_user(comment['author']),
                  'createdDate': int(comment['created'] * 1000), 'updatedDate': int(comment['updated'] * 1000),
                  'comments': [self.bb_comment(c, children) for c in children.get(comment['id'], [])], 'tasks': [],
                  'permittedOperations': {'editable': comment['author'] == self.user['login'], 'deletable': True}}
        if comment.get('path'):
            result['anchor'] = {'path': comment['path'], 'line': comment.get('line'), 'lineType': 'REMOVED' if comment.get('side') == 'old' else 'ADDED',
                                'fileType': 'FROM' if comment.get('side') == 'old' else 'TO', 'toHash': comment.get('commit'), 'orphaned': False}
        return result

    def bb_paged(self, items, convert):
        limit = max(1, self.int_param('limit', 25))
        start = max(0, self.int_param('start', 0))
        chunk = items[start:start + limit]
        last = start + limit >= len(items)
        page = {'size': len(chunk), 'limit': limit, 'start': start, 'isLastPage': last, 'values': [convert(i) for i in chunk]}
        if not last:
            page['nextPageStart'] = start + limit
        self.send(200, page)

    def bitbucket(self, method, rest):
        self.require_user('bitbucket')
        rest = [p for p in rest if p]
        not_found = lambda what: HttpError(404, {'errors': [{'context': None, 'message': what, 'exceptionName': 'NoSuchEntityException'}]})
        if rest == ['projects'] and method == 'GET':
            return self.bb_paged([o for o in self.store.owners() if not self.store.user(o)], self.bb_project)
        if len(rest) < 3 or rest[0] != 'projects' or rest[2] != 'repos':
            raise not_found('Resource not found')
        key = rest[1]
        owner = key[1:] if key.startswith('~') else key
        if len(rest) == 3 and method == 'GET':
            return self.bb_paged([r for r in self.store.repos() if r['owner'].lower() == owner.lower()], self.bb_repo)
        repo = self.store.repo(owner, rest[3])
        if repo is None:
            raise not_found('Repository %s/%s does not exist.' % (key, rest[3]))
        sub = rest[4:]
        if not sub and method == 'GET':
            return self.send(200, self.bb_repo(repo))
        if sub == ['pull-requests'] and method == 'GET':
            state = self.param('state', 'OPEN').upper()
            states = {'OPEN': ['open'], 'DECLINED': ['closed'], 'MERGED': ['merged']}.get(state, ['open', 'closed', 'merged'])
            prs = sorted((p for p in self.store.records('pulls', repo=repo['key']) if p['state'] in states), key=lambda p: p['id'], reverse=True)
            return self.bb_paged(prs, self.bb_pr)
        if sub == ['pull-requests'] and method == 'POST':
            body = self.json_body()
            from_ref, to_ref = body.get('fromRef') or {}, body.get('toRef') or {}
            from_repo = from_ref.get('repository') or {}
            head_repo = self.store.repo((from_repo.get('project') or {}).get('key', repo['owner']).lstrip('~'), from_repo.get('slug', repo['name']))
            reviewers = [(r.get('user') or {}).get('name') for r in body.get('reviewers') or []]
            unknown = [r for r in reviewers if not self.store.user(r)]
            if unknown:
                raise HttpError(400, {'errors': [{'context': 'reviewers', 'message': 'Unknown reviewers: ' + ', '.join(map(str, unknown)),
                                                  'exceptionName': 'InvalidPullRequestReviewersException'}]})
            strip = lambda ref: ref[11:] if ref.startswith('refs/heads/') else ref
            try:
                pr = self.pulls.create(repo, head_repo, strip(from_ref.get('id', '')), strip(to_ref.get('id', '')), body.get('title'),
                                       body.get('description'), self.user, reviewers=reviewers)
            except LookupError as e:
                raise HttpError(409, {'errors': [{'context': None, 'message': str(e), 'exceptionName': 'DuplicatePullRequestException'}]})
            except ValueError as e:
                raise HttpError(400, {'errors': [{'context': None, 'message': str(e), 'exceptionName': 'InvalidPullRequestException'}]})
            return self.send(201, self.bb_pr(pr))
        if len(sub) < 2 or sub[0] != 'pull-requests':
            raise not_found('Resource not found')
        found = [p for p in self.store.records('pulls', repo=repo['key']) if str(p['number']) == sub[1]]
        if not found:
            raise not_found('Pull request %s does not exist in %s/%s.' % (sub[1], key, repo['name']))
        pr = found[0]
        action = sub[2:]
        if not action and method == 'GET':
            return self.send(200, self.bb_pr(pr))
        if action in (['decline'], ['merge']) and method == 'POST':
            version = self.param('version')
            if version is not None and str(pr.get('version', 0)) != version:
                raise HttpError(409, {'errors': [{'context': None, 'message': 'You are attempting to modify a pull request based on out-of-date '
                                                  'information.', 'currentVersion': pr.get('version', 0),
                                                  'exceptionName': 'PullRequestOutOfDateException'}]})
            if pr['state'] != 'open':
                raise HttpError(409, {'errors': [{'context': None, 'message': 'The pull request is not open.',
                                                  'exceptionName': 'IllegalPullRequestStateException'}]})
            if action == ['decline']:
                self.pulls.close(pr)
            else:
                try:
                    self.pulls.merge(pr, self.user, 'merge', 'Merge pull request #%d in %s/%s from %s to %s\n\n* commit \'%s\':\n  %s' % (
                        pr['number'], key, repo['name'], pr['head'], pr['base'], self.pulls.shas(pr)[0], pr['title']))
                except ValueError as e:
                    raise HttpError(409, {'errors': [{'context': None, 'message': str(e), 'exceptionName': 'PullRequestMergeVetoedException'}]})
            return self.send(200, self.bb_pr(pr))
        if action == ['activities'] and method == 'GET':
            comments = self.pulls.comments(pr)
            children = {}
            for c in comments:
                if c.get('parent'):
                    children.setdefault(c['parent'], []).append(c)
            activities = [{'id': c['id'], 'createdDate': int(c['created'] * 1000), 'user': self.bb_user(c['author']), 'action': 'COMMENTED',
                           'commentAction': 'ADDED', 'comment': self.bb_comment(c, children),
                           **({'commentAnchor': self.bb_comment(c, {})['anchor']} if c.get('path') else {})}
                          for c in reversed(comments) if not c.get('parent')]
            return self.bb_paged(activities, lambda a: a)
        if action == ['changes'] and method == 'GET':
            head, base = self.pulls.shas(pr)
            self.pulls.sync_refs(pr)
            paths = changed_paths(repo, base, head) if head and base else []
            return self.bb_paged(paths, lambda p: {'path': {'toString': p, 'name': p.rsplit('/', 1)[-1],
                                                            'components': p.split('/')}, 'type': 'MODIFY'})
        if action == ['comments'] and method == 'GET':
            path = self.param('path')
            comments = self.pulls.comments(pr)
            children = {}
            for c in comments:
                if c.get('parent'):
                    children.setdefault(c['parent'], []).append(c)
            top = [c for c in comments if not c.get('parent') and (path is None or c.get('path') == path)]
            return self.bb_paged(top, lambda c: self.bb_comment(c, children))
        if action == ['comments'] and method == 'POST':
            body = self.json_body()
            parent = (body.get('parent') or {}).get('id')
            anchor = body.get('anchor') or {}
            parent_comment = self.store.record('comments', parent) if parent else None
            if parent and (parent_comment is None or parent_comment.get('pull') != pr['id']):
                raise not_found('Comment %s does not exist.' % parent)
            comment = self.pulls.comment(pr, self.user, body.get('text', ''), path=anchor.get('path'), line=anchor.get('line'),
                                         side='old' if anchor.get('lineType') == 'REMOVED' else 'new', parent=parent,
                                         thread=parent_comment['thread'] if parent_comment else None)
            return self.send(201, self.bb_comment(comment, {}))
        if len(action) == 2 and action[0] == 'comments':
            comment = next((c for c in self.pulls.comments(pr) if str(c['id']) == action[1]), None)
            if comment is None:
                raise not_found('Comment %s does not exist.' % action[1])
            version = self.json_body().get('version') if method == 'PUT' else self.param('version')
            if version is not None and str(version) != str(comment.get('version', 0)):
                raise HttpError(409, {'errors': [{'context': None, 'message': 'You are attempting to modify a comment based on out-of-date '
                                                  'information.', 'exceptionName': 'CommentOutOfDateException'}]})
            if method == 'PUT':
                comment.update(body=self.json_body().get('text', comment['body']), updated=time.time(), version=comment.get('version', 0) + 1)
                self.store.save()
                return self.send(200, self.bb_comment(comment, {}))
            if method == 'DELETE':
                if any(c.get('parent') == comment['id'] for c in self.pulls.comments(pr)):
                    raise HttpError(409, {'errors': [{'context': None, 'message': 'This comment has replies which must be deleted first.',
                                                      'exceptionName': 'CommentDeletionException'}]})
                comment['deleted'] = True
                self.store.save()
                return self.send(204, b'')
        raise not_found('Resource not found')

    # -----------------------------------------------------------------------------------------------------------
    # Azure DevOps Server

    def az_identity(self, login):
        user = self.store.user(login) or {'login': login, 'id': 0}
        return {'id': '%08d-0000-0000-0000-000000000000' % user['id'], 'displayName': user.get('name', user['login']),
                'uniqueName': user.get('email', user['login'] + '@localhost')}

    def az_prefix(self):
        """The part of the path before the project: the server's URL with its collection."""
        return self.prefix[:-1] if self.prefix and self.prefix[-1].lower() in [o.lower() for o in self.store.owners()] else self.prefix

    def az_url(self, *parts):
        saved = self.prefix
        self.prefix = self.az_prefix()
        try:
            return self.base_url(*parts)
        finally:
            self.prefix = saved

    def az_repo(self, repo):
        parent = self.store.parent_of(repo)
        result = {'id': '%08d-0000-0000-0000-%012d' % (repo['id'], repo['id']), 'name': repo['name'],
                  'project': {'id': '%08d-0000-0000-0000-000000000000' % (zlib.crc32(repo['owner'].encode()) & 0x7fffffff), 'name': repo['owner']},
                  'defaultBranch': 'refs/heads/' + (default_branch(repo) or 'main'),
                  'remoteUrl': self.az_url(repo['owner'], '_git', repo['name']), 'webUrl': self.az_url(repo['owner'], '_git', repo['name'])}
        if parent:
            result['parentRepository'] = {'name': parent['name'], 'project': {'name': parent['owner']}}
        return result

    def az_pr(self, pr):
        head, base = self.pulls.shas(pr)
        repo, head_repo = self.pulls.repo_of(pr), self.pulls.head_repo_of(pr)
        mergeable = self.pulls.mergeable(pr)
        result = {'pullRequestId': pr['number'], 'codeReviewId': pr['number'], 'title': pr['title'], 'description': pr['body'],
                  'status': {'open': 'active', 'closed': 'abandoned', 'merged': 'completed'}[pr['state']],
                  'sourceRefName': 'refs/heads/' + pr['head'], 'targetRefName': 'refs/heads/' + pr['base'],
                  'creationDate': iso(pr['created']), 'createdBy': self.az_identity(pr['author']), 'isDraft': pr.get('draft', False),
                  'mergeStatus': 'notSet' if mergeable is None else 'succeeded' if mergeable else 'conflicts',
                  'lastMergeSourceCommit': {'commitId': head}, 'lastMergeTargetCommit': {'commitId': base},
                  'repository': self.az_repo(repo), 'reviewers': [dict(self.az_identity(r), vote=0) for r in pr.get('reviewers', [])],
                  'url': self.az_url(repo['owner'], '_apis', 'git', 'repositories', repo['name'], 'pullRequests', str(pr['number']))}
        if head_repo and head_repo['key'] != repo['key']:
            result['forkSource'] = {'repository': self.az_repo(head_repo)}
        return result

    def az_thread(self, thread_id, comments):
        first = comments[0]
        result = {'id': thread_id, 'publishedDate': iso(first['created']), 'lastUpdatedDate': iso(max(c['updated'] for c in comments)),
                  'status': 'active', 'isDeleted': False,
                  'comments': [{'id': c['number_in_thread'], 'parentCommentId': c.get('parent_in_thread', 0), 'content': c['body'],
                                'author': self.az_identity(c['author']), 'publishedDate': iso(c['created']),
                                'lastUpdatedDate': iso(c['updated']), 'commentType': 'text', 'isDeleted': bool(c.get('deleted'))}
                               for c in comments]}
        if first.get('path'):
            position = {'line': first.get('line'), 'offset': 1}
            side = 'left' if first.get('side') == 'old' else 'right'
            result['threadContext'] = {'filePath': '/' + first['path'].lstrip('/'), side + 'FileStart': position, side + 'FileEnd': position}
        return result

    def azure(self, method, rest):
        self.require_user('azure')
        if rest[:2] != ['git', 'repositories']:
            raise HttpError(404, {'message': 'The requested resource does not exist.'})
        project = self.prefix[-1] if self.prefix and self.prefix[-1].lower() in [o.lower() for o in self.store.owners()] else None
        sub = rest[2:]
        if not sub and method == 'GET':
            repos = [r for r in self.store.repos() if project is None or r['owner'].lower() == project.lower()]
            return self.send(200, {'count': len(repos), 'value': [self.az_repo(r) for r in repos]})
        candidates = [r for r in self.store.repos() if r['name'].lower() == sub[0].lower()
                      and (project is None or r['owner'].lower() == project.lower())]
        if not candidates:
            raise HttpError(404, {'message': 'TF401019: The Git repository with name or identifier %s does not exist or you do not have '
                                             'permissions for the operation you are attempting.' % sub[0]})
        repo = candidates[0]
        action = [s.lower() for s in sub[1:]]
        if not action and method == 'GET':
            return self.send(200, self.az_repo(repo))
        if action == ['pullrequests'] and method == 'GET':
            status = self.param('searchCriteria.status', 'active')
            states = {'active': ['open'], 'abandoned': ['closed'], 'completed': ['merged']}.get(status, ['open', 'closed', 'merged'])
            prs = sorted((p for p in self.store.records('pulls', repo=repo['key']) if p['state'] in states), key=lambda p: p['id'], reverse=True)
            skip, top = max(0, self.int_param('$skip', 0)), max(1, self.int_param('$top', 101))
            prs = prs[skip:skip + top]
            return self.send(200, {'count': len(prs), 'value': [self.az_pr(p) for p in prs]})
        if action == ['pullrequests'] and method == 'POST':
            body = self.json_body()
            if not (body.get('title') or '').strip():
                raise HttpError(400, {'message': 'The pull request needs a title.'})
            source, target = (re.sub('^refs/heads/', '', body.get(key) or '') for key in ('sourceRefName', 'targetRefName'))
            pr = self.pulls.create(repo, repo, source, target, body['title'], body.get('description'), self.user)
            return self.send(201, self.az_pr(pr))
        if len(action) < 2 or action[0] != 'pullrequests' or (action[2:3] != ['threads'] if len(action) > 2 else method != 'PATCH'):
            raise HttpError(404, {'message': 'The requested resource does not exist.'})
        found = [p for p in self.store.records('pulls', repo=repo['key']) if str(p['number']) == action[1]]
        if not found:
            raise HttpError(404, {'message': 'TF401180: The requested pull request was not found.'})
        pr = found[0]
        if len(action) == 2:
            body = self.json_body()
            if pr['state'] != 'open':
                raise HttpError(409, {'message': 'TF401181: The pull request %d is not active.' % pr['number']})
            if body.get('status') == 'abandoned':
                self.pulls.close(pr)
            elif body.get('status') == 'completed':
                self.pulls.merge(pr, self.user, message=(body.get('completionOptions') or {}).get('mergeCommitMessage'),
                                 expected_head=(body.get('lastMergeSourceCommit') or {}).get('commitId'))
                if (body.get('completionOptions') or {}).get('deleteSourceBranch'):
                    git(self.pulls.head_repo_of(pr)['path'], 'update-ref', '-d', 'refs/heads/' + pr['head'])
            else:
                raise HttpError(400, {'message': 'The status %r cannot be set.' % body.get('status')})
            return self.send(200, self.az_pr(pr))
        threads = {}
        for c in sorted(self.store.records('comments', pull=pr['id']), key=lambda c: c['id']):
            threads.setdefault(c['thread'], []).append(c)
        for comments in threads.values():
            for index, c in enumerate(comments, 1):
                c['number_in_thread'] = index
            by_id = {c['id']: c['number_in_thread'] for c in comments}
            for c in comments:
                c['parent_in_thread'] = by_id.get(c.get('parent'), 0)
        numbered = {index: (tid, comments) for index, (tid, comments) in enumerate(sorted(threads.items()), 1)}
        if len(action) == 3 and method == 'GET':
            value = [self.az_thread(index, comments) for index, (tid, comments) in numbered.items()
                     if not all(c.get('deleted') for c in comments)]
            return self.send(200, {'count': len(value), 'value': value})
        if len(action) == 3 and method == 'POST':
            body = self.json_body()
            context = body.get('threadContext') or {}
            side = 'old' if context.get('leftFileStart') else 'new'
            start = context.get('leftFileStart') or context.get('rightFileStart') or {}
            created = None
            for item in body.get('comments') or []:
                created = self.pulls.comment(pr, self.user, item.get('content', ''), path=(context.get('filePath') or '').lstrip('/') or None,
                                             line=start.get('line'), side=side, thread=created['thread'] if created else None)
            if created is None:
                raise HttpError(400, {'message': 'The thread has no comments.'})
            comments = self.store.records('comments', pull=pr['id'], thread=created['thread'])
            for index, c in enumerate(comments, 1):
                c['number_in_thread'] = index
            return self.send(200, self.az_thread(len(numbered) + 1, comments))
        if len(action) >= 5 and action[4] == 'comments':
            entry = numbered.get(int(action[3])) if action[3].isdigit() else None
            if entry is None:
                raise HttpError(404, {'message': 'TF401181: The pull request thread was not found.'})
            tid, comments = entry
            if len(action) == 5 and method == 'POST':
                body = self.json_body()
                parent = next((c for c in comments if c['number_in_thread'] == body.get('parentCommentId')), None)
                first = comments[0]
                comment = self.pulls.comment(pr, self.user, body.get('content', ''), path=first.get('path'), line=first.get('line'),
                                             side=first.get('side'), parent=parent['id'] if parent else None, thread=tid)
                comment['number_in_thread'], comment['parent_in_thread'] = len(comments) + 1, parent['number_in_thread'] if parent else 0
                return self.send(200, self.az_thread(int(action[3]), comments + [comment])['comments'][-1])
            comment = next((c for c in comments if str(c['number_in_thread']) == action[5]), None) if len(action) == 6 else None
            if comment is None or comment.get('deleted'):
                raise HttpError(404, {'message': 'TF401182: The pull request comment was not found.'})
            if comment['author'] != self.user['login']:
                raise HttpError(403, {'message': 'TF401183: Only the author can change the comment.'})
            if method == 'PATCH':
                comment.update(body=self.json_body().get('content', comment['body']), updated=time.time())
                self.store.save()
                return self.send(200, self.az_thread(int(action[3]), comments)['comments'][comment['number_in_thread'] - 1])
            if method == 'DELETE':
                comment['deleted'] = True
                self.store.save()
                return self.send(200, {})
        raise HttpError(404, {'message': 'The requested resource does not exist.'})

    # -----------------------------------------------------------------------------------------------------------
    # Jira

    def jira(self, method, rest):
        self.require_user('jira')
        if method == 'GET' and len(rest) == 2 and rest[0] == 'issue':
            for issue in self.store.state['jira']:
                if issue.get('key', '').upper() == rest[1].upper() or str(issue['id']) == rest[1]:
                    return self.send(200, {'id': str(issue['id']), 'key': issue['key'], 'self': self.base_url('rest', 'api', '2', 'issue', str(issue['id'])),
                                           'fields': {'summary': issue.get('summary', ''),
                                                      'status': {'name': issue.get('status', 'Open')}}})
            raise HttpError(404, {'errorMessages': ['Issue does not exist or you do not have permission to see it.'], 'errors': {}})
        raise HttpError(404, {'errorMessages': ['Not found'], 'errors': {}})

    # -----------------------------------------------------------------------------------------------------------
    # TeamCity

    def teamcity_guest(self, method, rest):
        self.user = None
        return self.teamcity_answer(method, rest)

    def teamcity(self, method, rest):
        self.require_user('teamcity')
        return self.teamcity_answer(method, rest)

    def teamcity_answer(self, method, rest):
        if method == 'GET' and rest == ['server']:
            return self.send(200, {'version': '2025.1 (hosting stand-in)', 'versionMajor': 2025, 'versionMinor': 1,
                                   'webUrl': self.base_url(), 'startTime': time.strftime('%Y%m%dT%H%M%S+0000', time.gmtime(START))})
        if method == 'GET' and rest == ['builds']:
            locator = {}
            for part in (self.param('locator') or '').split(','):
                key, _, value = part.partition(':')
                locator[key] = value
            builds = [b for b in self.store.state['builds'] if 'revision' not in locator or b.get('sha') == locator['revision']]
            builds.sort(key=lambda b: b['id'], reverse=True)
            result = {'success': 'SUCCESS', 'failure': 'FAILURE', 'canceled': 'UNKNOWN'}
            return self.send(200, {'count': len(builds), 'build': [
                {'id': b['id'], 'number': str(b['number']), 'state': b.get('state', 'finished'),
                 'status': result.get(b.get('result', 'success'), 'FAILURE') if b.get('state', 'finished') == 'finished' else 'SUCCESS',
                 'branchName': b.get('branch'), 'webUrl': self.base_url('buildConfiguration', 'b%d' % b['id']),
                 **({'finishDate': time.strftime('%Y%m%dT%H%M%S+0000', time.gmtime(b.get('finished', b['created'])))}
                    if b.get('state', 'finished') == 'finished' else {}),
                 'buildType': {'id': re.sub(r'\W+', '_', b.get('repo', '') + '_' + b.get('name', 'build')), 'name': b.get('name', 'build')}}
                for b in builds]})
        raise HttpError(404, 'Not found\n')


    # -----------------------------------------------------------------------------------------------------------
    # Git LFS: reading needs no sign-in, locking and uploading do

    def lfs(self, method, parts):
        at = parts.index('info')
        repo = self.store.repo(*parts[at - 2:at]) if at >= 2 else None
        if repo is None:
            raise HttpError(404, {'message': 'Repository not found'})
        self.prefix, rest = parts[:at - 2], parts[at + 2:]
        body = self.json_body() if method == 'POST' else {}
        user = self.signed_in()
        if user is None and (method == 'PUT' or method == 'POST' and body.get('operation') != 'download'):
            raise HttpError(401, {'message': 'Credentials needed'}, {'LFS-Authenticate': 'Basic realm="hosting"'})
        locks = self.store.state.setdefault('lfs_locks', [])
        held = [lock for lock in locks if lock['repo'] == repo['key']]

        def lock_json(lock):
            return {'id': str(lock['id']), 'path': lock['path'], 'locked_at': iso(lock['created']), 'owner': {'name': lock['owner']}}

        if rest == ['locks'] and method == 'GET':
            return self.send(200, {'locks': [lock_json(lock) for lock in held if self.param('path', lock['path']) == lock['path']
                                             and self.param('id', str(lock['id'])) == str(lock['id'])], 'next_cursor': ''})
        if rest == ['locks'] and method == 'POST':
            for lock in held:
                if lock['path'] == body.get('path'):
                    return self.send(409, {'lock': lock_json(lock), 'message': 'already created lock'})
            lock = {'id': self.store.new_id(), 'repo': repo['key'], 'path': body['path'], 'owner': user['login'], 'created': time.time()}
            locks.append(lock)
            self.store.save()
            return self.send(201, {'lock': lock_json(lock)})
        if rest == ['locks', 'verify'] and method == 'POST':
            return self.send(200, {'ours': [lock_json(lock) for lock in held if lock['owner'] == user['login']],
                                   'theirs': [lock_json(lock) for lock in held if lock['owner'] != user['login']], 'next_cursor': ''})
        if len(rest) == 3 and rest[0] == 'locks' and rest[2] == 'unlock' and method == 'POST':
            lock = next((lock for lock in held if str(lock['id']) == rest[1]), None)
            if lock is None:
                raise HttpError(404, {'message': 'unable to find lock %s' % rest[1]})
            if lock['owner'] != user['login'] and not body.get('force'):
                raise HttpError(403, {'message': 'lock %s is owned by %s' % (rest[1], lock['owner'])})
            locks.remove(lock)
            self.store.save()
            return self.send(200, {'lock': lock_json(lock)})
        if rest == ['objects', 'batch'] and method == 'POST':
            objects = []
            for obj in body.get('objects', []):
                entry = {'oid': obj['oid'], 'size': obj['size'], 'authenticated': True}
                action = {'href': self.base_url(repo['owner'], repo['name'] + '.git', 'info', 'lfs', 'objects', obj['oid']),
                          'header': {'Authorization': self.headers['Authorization']} if self.headers.get('Authorization') else {}}
                exists = os.path.exists(self.lfs_object(repo, obj['oid']))
                if body.get('operation') == 'upload':
                    entry.update({} if exists else {'actions': {'upload': action}})
                else:
                    entry.update({'actions': {'download': action}} if exists else {'error': {'code': 404, 'message': 'Object does not exist'}})
                objects.append(entry)
            return self.send(200, {'transfer': 'basic', 'objects': objects})
        if len(rest) == 2 and rest[0] == 'objects' and method in ('GET', 'PUT'):
            path = self.lfs_object(repo, rest[1])
            if method == 'PUT':
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, 'wb') as f:
                    f.write(self.body)
                return self.send(200, {})
            if not os.path.exists(path):
                raise HttpError(404, {'message': 'Object does not exist'})
            with open(path, 'rb') as f:
                return self.send(200, f.read())
        raise HttpError(404, {'message': 'Not Found'})

    @staticmethod
    def lfs_object(repo, oid):
        if not re.fullmatch(r'[0-9a-f]{64}', oid):
            raise HttpError(422, {'message': 'Invalid object id'})
        return os.path.join(repo['path'], 'lfs', 'objects', oid[:2], oid[2:4], oid)


class GraphQlError(Exception):
    def __init__(self, message, path=None, kind='NOT_FOUND'):
        super().__init__(message)
        self.path = path
        self.type = kind


START = time.time()


def main():
    parser = argparse.ArgumentParser(description='Stand-in for GitHub Enterprise, GitLab, Bitbucket Server, Azure DevOps Server, Jira and TeamCity.')
    parser.add_argument('--port', type=int, action='append', help='a port to serve on, repeatable (default 8765)')
    parser.add_argument('--host', default='127.0.0.1')
    parser.add_argument('--data', required=True, help='directory with the bare repositories and state.json')
    parser.add_argument('--user', action='append', default=[], help='a user; pair each with a --token')
    parser.add_argument('--token', action='append', default=[], help='the access token of the --user at the same place')
    args = parser.parse_args()
    if len(args.user) != len(args.token):
        parser.error('give one --token for each --user')
    store = Store(args.data)
    for login, token in zip(args.user, args.token):
        store.add_user(login, token)
    Handler.store = store
    Handler.pulls = Pulls(store)
    servers = [ThreadingHTTPServer((args.host, port), Handler) for port in args.port or [8765]]
    for server in servers[1:]:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    sys.stderr.write('hosting stand-in on %s with data in %s\n'
                     % (', '.join('http://%s:%d/' % (args.host, server.server_address[1]) for server in servers), store.root))
    try:
        servers[0].serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
